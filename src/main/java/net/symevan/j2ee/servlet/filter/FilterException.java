/*
 * Exception raised by filters and filter chains; constructors take a default text, a message
 * string, a Message object or a cause, and a given cause is passed to setException alongside the
 * message.
 */
package net.symevan.j2ee.servlet.filter;

import net.symevan.j2ee.message.Message;
import net.symevan.j2ee.util.ExceptionBase;

public class FilterException extends ExceptionBase {
    public FilterException() {
        super("Filter exception!");
    }

    public FilterException(Exception ex) {
        super(ex);
        this.setException(ex);
    }

    public FilterException(String msgString) {
        super(msgString);
    }

    public FilterException(Message message) {
        super.setMessage(message);
    }

    public FilterException(String msgString, Exception ex) {
        super(msgString);
        this.setException(ex);
    }

}
