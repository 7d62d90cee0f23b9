/*
 * Gives servlet code per-thread attributes, rebuilds the request URL, and keeps paging state.
 * processPageScrollParas reads _page_num, _rowcount_per_page and _pagescroll_methods from the
 * request or from servlet init parameters. It keeps one PageScrollParas per URL (paging parameters
 * stripped) in a session map. It also puts that object on the current thread, where PageScrollUtil
 * reads it. Thread attributes live in one static map keyed by Thread and guarded by the class
 * lock. A thread's entries stay until removeCurThreadAllAttribute drops them.
 */
package net.symevan.j2ee.util;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.symevan.j2ee.dao.PageScrollParas;
import net.symevan.j2ee.vo.ValueObject;
import net.symevan.lmgr.LicenseException;
import net.symevan.lmgr.LicenseManager;

/**
 * <p>
 * Title:系统使用工具类
 * </p>
 * <p>
 * Description: 取得各种系统有用的属性
 * </p>
 * 
 */
public class SystemUtil {
  public static final String PAGESCROLL_PARAS_NAME = "_j2ee_pagescroll_paras";

  public static final String PAGESCROLL_PARAS_PREFIX_IN_SESSION = "_j2ee_pagescroll_paras";

  public static final String CUR_URL_NAME = "_j2ee_cur_url";

  public static final String CUR_URL_WITHOUT_PAGESCROLLPARAS_NAME = "_j2ee_cur_url_without_pagescrollparas";

  public static final String VO_PAGESCROLL_NEED_PROCESS_NAME = "_j2ee_vo_pagescroll_need_process";
  
 

  /**
   * Maps each Thread to its own attribute map. It is only accessed inside the synchronized methods
   * below.
   */
  private static HashMap threadsAttributes = new HashMap();

  public static synchronized void setCurThreadAttribute(String attName,
      Object attValue) {
    // The per-thread map is created on first use. Values for the same name overwrite earlier ones.
    HashMap atts = (HashMap) threadsAttributes.get(Thread.currentThread());
    if (atts == null) {
      atts = new HashMap();
      threadsAttributes.put(Thread.currentThread(),
          atts);
    }
    atts.put(attName, attValue);
  }

  public static synchronized void removeCurThreadAllAttribute() {
    threadsAttributes.remove(Thread.currentThread());
  }

  public static synchronized Object getCurThreadAttribute(String attName) {

    HashMap atts = (HashMap) threadsAttributes.get(Thread.currentThread());
    if (atts == null) {
      return null;
    }
    return atts.get(attName);
  }

  public static synchronized Object removeCurThreadAttribute(String attName) {

    // Returns the removed value, or null when the name or the thread's whole map is absent.
    HashMap atts = (HashMap) threadsAttributes.get(Thread.currentThread());
    if (atts == null) {
      return null;
    }
    Object old = atts.get(attName);
    atts.remove(attName);
    return old;
  }

  /**
   * 保存当前URL
   * 
   * @param request
   */
  public static void saveCurUrl(HttpServletRequest request) {
    request.setAttribute(CUR_URL_NAME, getCurUrl(request));

  }

  /**
   * 设置返回用URL
   * 
   * @param session
   * @param url
   */
  public static void setBackURL(HttpSession session, String url) {
    // Back URLs form a session-wide stack under "backURLs" that is created on the first push. The
    // most recent URL sits on top.
    Stack backURLs = (Stack) session.getAttribute("backURLs");
    if (backURLs == null) {
      backURLs = new Stack();
      session.setAttribute("backURLs", backURLs);
    }
    backURLs.push(url);
  }

  /**
   * 得到包括参数的完整的URL
   * 
   * @param request
   */
  public static String getCurUrl(HttpServletRequest request) {

    // A URL saved earlier by saveCurUrl takes precedence over rebuilding one.
    String url = (String) request.getAttribute(CUR_URL_NAME);
    if (url != null)
      return url;

    url = request.getRequestURI();

    Enumeration paramNames = request.getParameterNames();
    StringBuffer query = new StringBuffer();

    // Each value of a multi-valued parameter gives its own pair, in the order the enumeration
    // returns them. For example, a=x,y on "/app/list" gives "&a=x&a=y", which becomes
    // "/app/list?a=x&a=y".
    while (paramNames.hasMoreElements()) {
      String param = (String) paramNames.nextElement();
      String[] values = request.getParameterValues(param);

      for (int i = 0; i < values.length; i++) {
        query.append('&');
        query.append(URLEncoder.encode(param));
        query.append('=');
        query.append(URLEncoder.encode(values[i]));
      }

    }
    if (query.length() > 0) {
      // Only the leading '&' turns into '?'. With no parameters the bare request URI is returned.
      query.replace(0, 1, "?");
      url = url + query.toString();
    }
    return url;
  }

  public static String getCurUrlWithoutPageScrollParas(HttpServletRequest request) {

    String curUrlWithoutPageNum = (String) request
        .getAttribute(CUR_URL_WITHOUT_PAGESCROLLPARAS_NAME);

    // A value placed in the request under this name short-circuits the work. This method reads
    // that attribute but never writes it.
    if (curUrlWithoutPageNum != null)
      return curUrlWithoutPageNum;

    String curUrl = getCurUrl(request);

    int index = curUrl.indexOf("?");

    if (index == -1)
      return curUrl;

    String url1 = curUrl.substring(0, index);// 得到不含参数的部分

    String url2 = curUrl.substring(index + 1, curUrl.length());// 得到参数部分,其形如：a=b&c=d

    StringTokenizer st = new StringTokenizer(url2, "&");
    StringBuffer newUrl2 = new StringBuffer();
    while (st.hasMoreElements()) {
      String paraValue = (String) st.nextElement();

      // A pair is dropped if any of the three names appears anywhere in its text, including in a
      // value or a longer name. For example, "/list.do?a=1&_page_num=3&b=2" gives
      // "/list.do?a=1&b=2".
      if (paraValue.indexOf("_page_num") == -1
          && paraValue.indexOf("_rowcount_per_page") == -1
          && paraValue.indexOf("_pagescroll_methods") == -1) {

        newUrl2.append(paraValue).append("&");

      }
    }

    // If every pair was dropped, only the path is returned, with no trailing '?'.
    if (newUrl2.length() == 0)
      return url1;

    url2 = newUrl2.toString();

    return url1 + "?" + (url2.substring(0, url2.length() - 1));

  }

  public static void processPageScrollParas(HttpServletRequest request,
      ServletConfig config) {

    String sPageNum = request.getParameter("_page_num");
    // Paging is skipped when the request has no page number and the servlet declares no paging
    // methods.
    if (sPageNum == null
        && config.getInitParameter("_pagescroll_methods") == null)
      return;

    HashMap parases = (HashMap) request.getSession(true).getAttribute(
        PAGESCROLL_PARAS_PREFIX_IN_SESSION);
    if (parases == null) {
      parases = new HashMap();
      request.getSession(true).setAttribute(PAGESCROLL_PARAS_PREFIX_IN_SESSION,
          parases);
    }

    // The stripped URL is the key, so every page of the same list shares one PageScrollParas for
    // the session.
    PageScrollParas paras = (PageScrollParas) parases
        .get(SystemUtil.getCurUrlWithoutPageScrollParas(request));

    // Request parameters override the servlet init parameters, and the page defaults to 1. If no
    // methods or no rows-per-page value can be found, nothing is stored.
    if (paras == null) {// 只有本URL当前系统中不存在时才重新生成

      String methods = request.getParameter("_pagescroll_methods");
      String sRowCountPerPage = request.getParameter("_rowcount_per_page");
      if (sRowCountPerPage == null)
        sRowCountPerPage = config.getInitParameter("_rowcount_per_page");
      if (methods == null)
        methods = config.getInitParameter("_pagescroll_methods");

      if (sPageNum == null)
        sPageNum = "1";
      if (methods == null || sRowCountPerPage == null)// 不是所有页面都必要进行分页处理
        return;

      paras = new PageScrollParas();

      // The object goes into the session map before its fields are set. Because the map holds the
      // same object, it still sees the values set below.
      parases.put(SystemUtil.getCurUrlWithoutPageScrollParas(request), paras);
      paras
          .setCurUrlWithoutPageNum(SystemUtil
              .getCurUrlWithoutPageScrollParas(request));
      // A non-numeric page number or row count throws NumberFormatException out of this method.
      paras.setPageNum(Integer.parseInt(sPageNum));
      paras.setRowCountPerPage(Integer.parseInt(sRowCountPerPage));

      // Method names are separated by '|', so "a|b" registers "a" and then "b".
      StringTokenizer st = new StringTokenizer(methods, "|");

      while (st.hasMoreElements()) {
        paras.addPageScrollMethod((String) st.nextElement());
      }

    } else {

      // For a known URL only the page number and, when one is given, the row count are updated.
      // The stored methods are kept.
      if (sPageNum == null)
        sPageNum = "1";
      paras.setPageNum(Integer.parseInt(sPageNum));

      String sRowCountPerPage = request.getParameter("_rowcount_per_page");
      if (sRowCountPerPage == null)
        sRowCountPerPage = config.getInitParameter("_rowcount_per_page");

      if (sRowCountPerPage != null)
        paras.setRowCountPerPage(Integer.parseInt(sRowCountPerPage));
    }

    // Published on the current thread so that PageScrollUtil can read it while this request is
    // handled.
    setCurThreadAttribute(PAGESCROLL_PARAS_NAME, paras);

    ValueObject.resumeProcessPageScroll();// 把ValueObject中的设置初始化

  }
  
  public static void validateLicense() throws LicenseException {
  ConfigurationUtil config = ConfigurationUtil.getInstance();
    LicenseManager.validateLicense("PMis Enterprise", config.getProductVersion());
  }

}
