/*
 * Builds paging figures and page links for the current request from the PageScrollParas that
 * SystemUtil.processPageScrollParas stored as a thread attribute. Every method reads that
 * attribute again. If the attribute was never set on this thread, each method throws
 * NullPointerException. Each link method starts from the URL with the paging parameters stripped
 * and appends "_page_num=N" with a separator that depends on how that URL ends.
 */
package net.symevan.j2ee.util;

import net.symevan.j2ee.dao.PageScrollParas;

/**
 * <p>
 * Title:分页显示辅助类
 * </p>
 * <p>
 * Description: 用以方便分页显示
 * </p>
 * 
 */
public class PageScrollUtil {

  public static int getPageCount() {
    // Reads the parameters that processPageScrollParas put on the current thread under
    // PAGESCROLL_PARAS_NAME.
    PageScrollParas paras = (PageScrollParas) SystemUtil
        .getCurThreadAttribute(SystemUtil.PAGESCROLL_PARAS_NAME);
    return paras.getPageCount();
  }

  public static int getPageNum() {
    PageScrollParas paras = (PageScrollParas) SystemUtil
        .getCurThreadAttribute(SystemUtil.PAGESCROLL_PARAS_NAME);
    return paras.getPageNum();
  }

  public static int getRowCount() {
    PageScrollParas paras = (PageScrollParas) SystemUtil
        .getCurThreadAttribute(SystemUtil.PAGESCROLL_PARAS_NAME);
    return paras.getRowCount();
  }

  public static String getFirstPageUrl() {
    PageScrollParas paras = (PageScrollParas) SystemUtil
        .getCurThreadAttribute(SystemUtil.PAGESCROLL_PARAS_NAME);
    StringBuffer retUrl = new StringBuffer(paras.getCurUrlWithoutPageNum());

    // A URL already ending in '?' or '&' takes the parameter directly. Otherwise '?' is added if
    // the URL has no query and '&' if it has one. For example, "/list.do" becomes
    // "/list.do?_page_num=1" and "/list.do?a=1" becomes "/list.do?a=1&_page_num=1". An empty base
    // URL makes charAt(-1) throw.
    if (retUrl.charAt(retUrl.length() - 1) == '?'
        || retUrl.charAt(retUrl.length() - 1) == '&')
      retUrl.append("_page_num").append("=").append(1);
    else {
      if (retUrl.toString().indexOf("?") < 0)
        retUrl.append("?").append("_page_num").append("=").append(1);
      else
        retUrl.append("&").append("_page_num").append("=").append(1);
    }
    return retUrl.toString();
  }

  public static String getLastPageUrl() {
    PageScrollParas paras = (PageScrollParas) SystemUtil
        .getCurThreadAttribute(SystemUtil.PAGESCROLL_PARAS_NAME);
    StringBuffer retUrl = new StringBuffer(paras.getCurUrlWithoutPageNum());

    // Uses the page count held in the parameters as the last page number.
    if (retUrl.charAt(retUrl.length() - 1) == '?'
        || retUrl.charAt(retUrl.length() - 1) == '&')
      retUrl.append("_page_num").append("=").append(paras.getPageCount());
    else {
      if (retUrl.toString().indexOf("?") < 0)
        retUrl.append("?").append("_page_num").append("=").append(
            paras.getPageCount());
      else
        retUrl.append("&").append("_page_num").append("=").append(
            paras.getPageCount());
    }
    return retUrl.toString();
  }

  public static String getNextPageUrl() {
    PageScrollParas paras = (PageScrollParas) SystemUtil
        .getCurThreadAttribute(SystemUtil.PAGESCROLL_PARAS_NAME);
    StringBuffer retUrl = new StringBuffer(paras.getCurUrlWithoutPageNum());

    // The value is the current page plus one and is not capped. On the last of 5 pages the link
    // carries _page_num=6.
    if (retUrl.charAt(retUrl.length() - 1) == '?'
        || retUrl.charAt(retUrl.length() - 1) == '&')
      retUrl.append("_page_num").append("=").append(paras.getPageNum() + 1);
    else {
      if (retUrl.toString().indexOf("?") < 0)
        retUrl.append("?").append("_page_num").append("=").append(
            paras.getPageNum() + 1);
      else
        retUrl.append("&").append("_page_num").append("=").append(
            paras.getPageNum() + 1);
    }
    return retUrl.toString();
  }

  /**
   * Builds a link to any page number with the same separator rule, without a range check.
   */
  public static String getPageUrl(int pageNum) {
    PageScrollParas paras = (PageScrollParas) SystemUtil
        .getCurThreadAttribute(SystemUtil.PAGESCROLL_PARAS_NAME);
    StringBuffer retUrl = new StringBuffer(paras.getCurUrlWithoutPageNum());

    if (retUrl.charAt(retUrl.length() - 1) == '?'
        || retUrl.charAt(retUrl.length() - 1) == '&')
      retUrl.append("_page_num").append("=").append(pageNum);
    else {
      if (retUrl.toString().indexOf("?") < 0)
        retUrl.append("?").append("_page_num").append("=").append(pageNum);
      else
        retUrl.append("&").append("_page_num").append("=").append(pageNum);
    }
    return retUrl.toString();
  }

  public static String getPriorPageUrl() {
    PageScrollParas paras = (PageScrollParas) SystemUtil
        .getCurThreadAttribute(SystemUtil.PAGESCROLL_PARAS_NAME);
    StringBuffer retUrl = new StringBuffer(paras.getCurUrlWithoutPageNum());

    // The value is the current page minus one and is not raised to a minimum. On page 1 the link
    // carries _page_num=0.
    if (retUrl.charAt(retUrl.length() - 1) == '?'
        || retUrl.charAt(retUrl.length() - 1) == '&')
      retUrl.append("_page_num").append("=").append(paras.getPageNum() - 1);
    else {
      if (retUrl.toString().indexOf("?") < 0)
        retUrl.append("?").append("_page_num").append("=").append(
            paras.getPageNum() - 1);
      else
        retUrl.append("&").append("_page_num").append("=").append(
            paras.getPageNum() - 1);
    }
    return retUrl.toString();
  }
  
}
