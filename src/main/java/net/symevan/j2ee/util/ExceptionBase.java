/*
 * Base class for exceptions that can present themselves to the user through a Message. Callers may
 * set a text or Message, a cause, and the request and response. show() then builds or fills the
 * Message and displays it. init() has to be called before show() if the Message needs the request
 * and response, because otherwise both stay null. The stored cause's stack trace always becomes
 * the Message description when a cause is present.
 */
package net.symevan.j2ee.util;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.symevan.j2ee.message.Message;
import net.symevan.j2ee.message.MessageException;
import net.symevan.j2ee.message.Showable;

/**
 * <p>
 * Title:异常基类
 * </p>
 * <p>
 * Description: Exception类的基类实现，使用其派生类可以快速创建友好方式的异常处理类
 * </p>
 * 
 */

public abstract class ExceptionBase extends Exception implements Showable {

  private String curUrl = null;

  private String redirectTo = null;

  private HttpServletRequest request = null;

  private HttpServletResponse response = null;

  private Message message = null;

  private Throwable exception = null;

  public ExceptionBase() {
    super();
  }

  public ExceptionBase(String message) {
    super(message);
  }

  public ExceptionBase(Throwable e) {
    super(e);
    // The cause is also stored in the field so that show() can print its stack trace.
    // Throwable(Throwable) sets getMessage() to the cause's toString().
    this.setException(e);
  }

  public void setException(Throwable e) {
    this.exception = e;
  }

  /**
   * 设置错误描述信息
   */
  public void setMessage(String msg) {

    // The first call creates a Message with the same text in both text arguments. Later calls
    // change only the description and keep the first text.
    if (this.message == null) {
      this.message = new Message(Message.MT_COMMON, msg, msg);
    } else {
      this.message.setMsgDesc(msg);
    }
  }

  /**
   * 设置错误返回的URL
   */
  public void setCurUrl(String curUrl) {
    this.curUrl = curUrl;
  }

  /**
   * 设置错误以后的重定向URL
   */
  public void setRedirectTo(String redirectTo) {
    this.redirectTo = redirectTo;
  }

  public void init(HttpServletRequest request, HttpServletResponse response) {
    this.request = request;
    this.response = response;
  }

  public void setMessage(Message message) {
    this.message = message;
  }

  /**
   * 显示错误信息
   */
  public void show() throws MessageException {

    if (message == null) {

      // No Message was set, so one is built from getMessage(). With a cause, the description
      // becomes the cause's full stack trace.
      if (this.exception != null) {
        String stackTrack = null;

        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        exception.printStackTrace(pw);

        message = new Message(Message.MT_COMMON, this.getMessage(), writer
            .toString());

      } else {
        message = new Message(Message.MT_COMMON, this.getMessage(), this
            .getMessage());
      }
    } else {

      // A Message was set, but a cause still replaces its description with the stack trace. This
      // overwrites text given through setMessage(String).
      if (this.exception != null) {

        String stackTrack = null;

        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        exception.printStackTrace(pw);

        message.setMsgDesc(writer.toString());

      }
    }
    // The request and response are null here unless init() was called earlier.
    this.message.init(this.request, this.response);
    this.message.show();
  }

}
