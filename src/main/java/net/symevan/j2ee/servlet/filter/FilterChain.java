package net.symevan.j2ee.servlet.filter;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>J2ee servlet的体系结构是非常不错的，可是到了servlet
 * 后，我们的使用者会发现有些事情麻烦了，当一个请求进来我们
 * 需要对请求打上一些标记，以便标识一些信息，所以这个filter应运
 * 而了，但j2ee留下有servlet，我们却不能更好的过滤，所以不得不人工
 * 自己去写暂码。但j2ee体系的滥资源得到了一些浪费。所以写了一个
 * filter和filterchain机制，以便人些体系得以更好更灵活的过滤机制。</p>
 * <p>symevan j2ee servlet framework filter is needed</p>
 */
public class FilterChain  {
  private static final String filterConfigs_name =
      "_j2ee_filterconfigs";

  /**
   * sendToNext filter keyname in httpservlet request
   */
  private static final String  sendtonexted_filterchain=
      "_j2ee_sendtonexted_filterchain";
  /**
   * any filterchain have a vector to manage all filters in the
   * chain contain. in a filterchain are only filters ,this filters
   * are not including the "sendToNext" filter.
   */
  protected Vector filters = new Vector();
  /**
   * when the servlet builds a filterchain,a FilterConfig is very usable,
   * it will be used the method which named "buildFilters" call all out
   * of the filterconfigs that from the servlet config.
   */
  protected Vector filterConfigs = new Vector();
  /**
   * this property that is use for any request ,if it is 0,and the first
   * filter is be called ,it value will be change 1,and the second
   * filter will be called,in turn
   */
  int currentIndex = 0;
  /**
   * the property is used for the filters which will be send to  one  next
   * servlert or servlets
   */
  protected FilterChain sendToNextFilterChain = null;
  /**
   * the servlet is passed to the filters which implement CallBackServletFilter
   */
  protected Servlet servlet = null;

  /**
   * 构造函数，以便被其他方法调用生成实例
   */
  private FilterChain() {
  }

  /**
   * 此方法用来执行filter体系结构的机制机
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @throws FilterException
   */
  public void doFilter(HttpServletRequest request,
                       HttpServletResponse response) throws FilterException {
    // currentIndex is never reset, so this instance calls its filters only once. Returning here
    // ends the chain when the last filter calls doFilter.
    if (currentIndex >= this.filters.size()) {
      return;
    }
    Filter filter = (Filter) this.filters.elementAt(currentIndex); //retrieve the current filter
    // The index is moved before the filter runs, so the filter's own call back into doFilter
    // reaches the next filter. A filter that does not call back stops the rest.
    currentIndex++;
    filter.doFilter(request, response, this);
  }

  /**
   * add a filter to the filterchain
   * @param filter Filter the fliter to be added
   */
  public void addFilter(Filter filter) {
    this.filters.add(filter);
  }

  /**
   * remove a filter from the filterchain
   * @param filter Filter the fliter instance to be removed
   */
  public void removeFilter(Filter filter) {
    this.filters.remove(filter);
  }

  /**
   * request--FilterChain-Filter
   * @param servlet Servlet
   * @param request HttpServletRequest the httpservletrequest
   * @throws FilterException
   * @return FilterChain
   */
  public static FilterChain getFilterChain(Servlet servlet,
                                           HttpServletRequest request) throws
      FilterException {
    ServletConfig servletConfig = servlet.getServletConfig();
    // A new chain is built per call, so every filter class is loaded, instantiated and initialized
    // again for each request.
    FilterChain filterChain = new FilterChain();
    filterChain.setServlet(servlet);

    Vector filterConfigs=null;

    if(filterConfigs==null)filterConfigs=getFilterConfigs(servlet,request);
    filterChain.setFilterConfigs(filterConfigs);
    filterChain.buildFilters();

    // Reads the chain left by an earlier servlet in this request before it may be replaced with
    // this servlet's own sendToNext filters.
    FilterChain sendToNextedChain = (FilterChain) request.getAttribute(
        FilterChain.sendtonexted_filterchain);
    if (filterChain.getSendToNextFilterChain() != null) {
      request.setAttribute(FilterChain.sendtonexted_filterchain,
                           filterChain.getSendToNextFilterChain());
    }
    // Carried-over filters are appended after this servlet's filters, get the current servlet
    // injected, and run from this chain's index.
    if (sendToNextedChain != null) {
      Iterator tmpFilterChainIt = sendToNextedChain.
          getFilters().iterator();
      while (tmpFilterChainIt.hasNext()) {
        Filter filter = ( (Filter) tmpFilterChainIt.next());
        if (filter instanceof CallBackServletFilter) {
          ( (CallBackServletFilter) filter).setServlet(servlet);
        }
        filterChain.addFilter(filter);
      }
      return filterChain;
    }
    else return filterChain;
  }

  /**
   * retrieve the filter configs from the parameter servlet and initialize
   * this method can't be invoked every time,so if you want to make the method more
   * faster,you should put the filter configs vector into the servlet context,or request
   * attribute
   * @param servlet Servlet
   * @param request HttpServletRequest
   * @return Vector
   */
  protected static Vector getFilterConfigs(Servlet servlet,
                                     HttpServletRequest request) {
    ServletConfig servletConfig = servlet.getServletConfig();
    Vector filterNames = new Vector();

    Enumeration enu = servletConfig.getInitParameterNames();
    Vector filterConfigs = new Vector();

    while (enu.hasMoreElements()) {
      String name = (String) enu.nextElement();
      // Only keys shaped filter.<name>.class with a non-empty name declare a filter. For example,
      // filter.auth.class yields auth, while filter..class is skipped.
      if ( (name.indexOf("filter.") == 0) && name.endsWith(".class") &&
          (name.lastIndexOf(".class") > 7)) {
        filterNames.add(name.substring(7, name.lastIndexOf(".class")));
      }

    }
    // Filter order follows the enumeration order of the servlet's init parameter names.
    for (int i = 0; i < filterNames.size(); i++) {
      String filterName = (String) filterNames.elementAt(i);
      String sEnable = null;
      sEnable = servletConfig.getInitParameter("filter." +
                                               filterName + ".enable");
      // A missing enable flag means enabled. Only true or yes, in any case, keep the filter; any
      // other value drops it.
      if (sEnable == null)sEnable = "true";
      if (sEnable != null &&
          ( (sEnable.equalsIgnoreCase("true")) ||
           (sEnable.equalsIgnoreCase("yes")))) {
        String className = servletConfig.getInitParameter("filter." +
            filterName + ".class");
        String sSendToNext = servletConfig.getInitParameter(
            "filter." +
            filterName + ".sendToNext");
        FilterConfig filterConfig = new FilterConfig();
        // sendToNext accepts true or yes in any case. Anything else, including no value, keeps the
        // filter in this servlet's own chain.
        if(sSendToNext!=null&&(sSendToNext.equalsIgnoreCase("true")||sSendToNext.equalsIgnoreCase("yes")))filterConfig.setSendToNext(true);
        else filterConfig.setSendToNext(false);
        filterConfig.setFilterName(filterName);
        filterConfig.setFilterClassName(className);
        filterConfig.setServletConfig(servlet.getServletConfig());
        filterConfigs.add(filterConfig);
      }
    }
    return filterConfigs;
  }

  /**
   * make the filterchain by the filterConfigs and initialize the defined filters.
   * filters marked as sendToNext go into the sendToNextFilterChain.
   * @throws FilterException
   */
  protected void buildFilters() throws FilterException {
    for (int i = 0; i < filterConfigs.size(); i++) {
      FilterConfig filterConfig = (FilterConfig) filterConfigs.elementAt(i);
      String className = filterConfig.getFilterClassName();
      Filter filterInstance = null;
      try {
        // Classes are loaded through FilterChain's own class loader, so filter classes must be
        // visible to it.
        filterInstance = (Filter) this.getClass().getClassLoader().loadClass(className).
            newInstance();
      }
      catch (Exception ex) {
        ex.fillInStackTrace();
        // Any load, cast or instantiation failure aborts the whole chain build.
        throw new FilterException("Filter config error,msg:" + ex.getMessage()+" not found!",ex);
      }

      //must
      if (filterInstance instanceof CallBackServletFilter) {
        ( (CallBackServletFilter) filterInstance).setServlet(this.servlet);
      }
      //must first called before invoke the method doFilter
      filterInstance.init(filterConfig);
      // sendToNext filters are initialized here but are not run by this chain; they are kept for
      // the next servlet in the same request.
      if (!filterConfig.isSendToNext()) {
        this.addFilter(filterInstance);
      }
      else {
        if(sendToNextFilterChain==null)this.sendToNextFilterChain=new FilterChain();
        this.sendToNextFilterChain.addFilter(filterInstance);
      }

    }
  }

  /**
   * if the sendToNextFilterChain is not initialized or holds no filters,
   * return the null,
   * this method will be invoked by other classes of the package
   * @return FilterChain
   */
  FilterChain getSendToNextFilterChain() {
    // An empty carried chain is reported as null, so getFilterChain stores nothing in the request.
    if (this.sendToNextFilterChain == null ||
        this.sendToNextFilterChain.getFilters().size() == 0) {
      return null;
    }
    else {
      return this.sendToNextFilterChain;
    }
  }

  /**
   * the filters held by this chain
   * @return Collection
   */
  Collection getFilters() {
    // Returns the live vector, so additions made while building are visible to holders.
    return this.filters;
  }

  /**
   * setting the filter configs this method will be invoked
   * by other classes of the package
   * @param filterConfigs Vector
   */
  void setFilterConfigs(Vector filterConfigs) {
    this.filterConfigs = filterConfigs;
  }

  void setServlet(Servlet servlet){
     this.servlet=servlet;
  }

}
