/*
 * Login failure raised by LoginHandler code, built from a text, a cause, both, or a Message, which
 * is the form DefaultLoginHandler uses.
 */
package net.symevan.j2ee.login;

import net.symevan.j2ee.message.Message;
import net.symevan.j2ee.util.ExceptionBase;

public class LoginException extends ExceptionBase{

  public LoginException() {
    super();
  }

  public LoginException(Exception e) {
    super(e);
    setException(e);
  }

  public LoginException(String msg) {
    super(msg);
  }

  public LoginException(Message msg) {
    super();
    setMessage(msg);
  }

  public LoginException(String msg,Exception e) {
    super(msg);
    setException(e);
  }

}
