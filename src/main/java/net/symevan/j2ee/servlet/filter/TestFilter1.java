package net.symevan.j2ee.servlet.filter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sample filter that prints a line, passes the request to the rest of the chain, then prints again
 * once the later filters return, showing the nested call order.
 */
public class TestFilter1 extends FilterBase {
  public void doFilter(HttpServletRequest request,
                       HttpServletResponse response, FilterChain filterChain)
      throws FilterException {
    System.out.println("in testFilter1 debug 1");
    filterChain.doFilter(request, response);
    System.out.println("in testFilter1 debug 2");
  }

  public static void main(String[] args) {
    TestFilter1 testFilter1 = new TestFilter1();
  }
}
