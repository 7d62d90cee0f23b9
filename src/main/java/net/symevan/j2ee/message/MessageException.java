/*
 * Signals that a Message could not be shown, for example when getting the response writer or
 * forwarding fails.
 */
package net.symevan.j2ee.message;

public class MessageException extends Exception{
  private Exception e = null;
  public MessageException() {
    super();
  }

  public MessageException(Exception e) {
      super(e);
      this.e = e;
  }

  public MessageException(String msg) {
      super(msg);
  }

}
