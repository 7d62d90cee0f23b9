/*
 * Servlet whose performTask writes a fixed text string to the response writer; any exception while
 * getting or writing is rethrown as a ServletException carrying only the original message.
 */
package net.symevan.j2ee.servlet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TestServlet extends ServletBase {

  private static final String CONTENT_TYPE = "text/html; charset=GBK";

  /**
   *
   * @param request HttpRequest
   * @param response HttpResponse
   * @throws ServletException
   */
  public void performTask(HttpServletRequest request,
                          HttpServletResponse response) throws
      ServletException {
    try {
      response.getWriter().print("sdfsdfsdf");
    }
    catch (Exception e) {
      throw new ServletException(e.getMessage());
    }
  }
}
