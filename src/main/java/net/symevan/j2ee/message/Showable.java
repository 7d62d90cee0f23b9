/*
 * Contract for a displayable message: callers set its URLs and bind the request and response with
 * init before calling show.
 */
package net.symevan.j2ee.message;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Showable {
  public void setCurUrl(String curUrl);
  public void setRedirectTo(String curUrl);
  public void init(HttpServletRequest request,HttpServletResponse response);
  public void show() throws MessageException;
}
