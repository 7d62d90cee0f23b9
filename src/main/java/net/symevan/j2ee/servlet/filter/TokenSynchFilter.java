/*
 * Rejects repeated form submissions by comparing a token sent as a request parameter with one kept
 * in the session under the same key. A request passes down the chain when the tokens match, after
 * which the session token is replaced; otherwise a common message is shown and the chain stops.
 */
package net.symevan.j2ee.servlet.filter;

import java.math.BigInteger;
import java.security.SecureRandom;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.symevan.j2ee.message.Message;
import net.symevan.j2ee.message.MessageException;

public class TokenSynchFilter extends FilterBase {
  private static final String TOKEN_KEY="_j2ee_token_key";
  private static final SecureRandom RANDOM = new SecureRandom();
  public TokenSynchFilter() {
  }


  public void doFilter(HttpServletRequest request,
                       HttpServletResponse response, FilterChain chain)
      throws FilterException {
    boolean valid;
    // 同一会话的请求同时到来时, 令牌的比较和更换须一次做完
    synchronized (request.getSession(true)) {
      // Checking and rotating the token under the session lock lets only one of two simultaneous
      // requests with the same token pass.
      valid = isTokenValid(request);
    }
    if(valid){
    chain.doFilter(request,response);
    }
    else{
        Message message=new Message(Message.MT_COMMON,"错误","不能重复提交");
        message.init(request,response);
        try {
          message.show();
        }
        catch (MessageException ex) {
          ex.fillInStackTrace();
          throw new FilterException(ex);
        }
    }

  }
  /**
   * 对从客户端传过来的所保存的session相比较
   * @return boolean
   * @param request javax.servlet.http.HttpServletRequest
   */
  private boolean isTokenValid(HttpServletRequest request) {
      String clientToken = request.getParameter(TOKEN_KEY);
    String serverToken = (String) request.getSession(true).getAttribute(TOKEN_KEY);

      // A session without a token gets one and the request passes; requests that omit the
      // parameter also pass, leaving the token unchanged.
      if(serverToken==null){
          serverToken=this.generationToken(request);
          request.getSession(true).setAttribute(TOKEN_KEY,serverToken);
          return true;
      }
      if(clientToken==null)return true;
      if(clientToken.equals(serverToken)){
          serverToken=this.generationToken(request);
          request.getSession(true).setAttribute(TOKEN_KEY,serverToken);
          return true;
      }
      else{
          return false;
      }

  }
  /**
   * 提供生成器用于生成唯一token
   * @return java.lang.String
   * @param request javax.servlet.http.HttpServletRequest
   */
  public String generationToken(HttpServletRequest request) {
     // 130 random bits written in base 32 give at most 26 characters.
     return new BigInteger(130, RANDOM).toString(32);
  }
}
