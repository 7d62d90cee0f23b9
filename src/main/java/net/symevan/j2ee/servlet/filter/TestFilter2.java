package net.symevan.j2ee.servlet.filter;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sample filter that, before passing the request on, prints each of its own init parameters: names
 * with the filter.<name>.parameter. prefix removed, and values looked up by that short name.
 */
public class TestFilter2 extends FilterBase {
  public void doFilter(HttpServletRequest request,
                       HttpServletResponse response, FilterChain filterChain)
      throws FilterException {
    System.out.println("in testFilter2 debug 1");
    Enumeration enumeration =this.getFilterConfig().getInitParameterNames();
    while(enumeration.hasMoreElements()){
      String name=(String)enumeration.nextElement();
      System.out.println(new StringBuilder("init para name is:").append(name).toString());
      System.out.println(new StringBuilder("init para value is:").append(this.getFilterConfig().getInitParameter(name)).toString());
    }

    // Output after this call appears only once the later filters return.
    filterChain.doFilter(request, response);
    System.out.println("in testFilter2 debug 2");
  }

  public static void main(String[] args) {
    TestFilter2 testFilter2 = new TestFilter2();
  }
}
