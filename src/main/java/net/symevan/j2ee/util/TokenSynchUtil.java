/*
 * Writes the session's "_j2ee_token_key" value into the response as a hidden form field so the
 * page can send it back.
 */
package net.symevan.j2ee.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * Title:令牌同步辅助类
 * </p>
 * <p>
 * Description: 将会话中的同步令牌输出为页面隐藏域
 * </p>
 * 
 */
public class TokenSynchUtil {

  public static void process(HttpServletRequest request,
      HttpServletResponse response) {
    String sessionToken = (String) request.getSession(true).getAttribute(
        "_j2ee_token_key");

    // No token in the session means nothing is written. Writer failures are only printed and never
    // rethrown.
    if (sessionToken == null)
      return;

    try {
      response.getWriter().println(
          "<input type=hidden name='_j2ee_token_key' value='" + sessionToken
              + "'>");
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

}
