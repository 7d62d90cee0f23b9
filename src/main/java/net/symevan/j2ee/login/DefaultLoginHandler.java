/*
 * Accepts a login when the request's loginname parameter is not blank and equals its password
 * parameter, returning a DefaultUser that holds both; any other request throws LoginException
 * wrapping an MT_LOGINTRY Message. It gives no redirect target and does nothing extra on logout.
 */
package net.symevan.j2ee.login;

import javax.servlet.http.HttpServletRequest;

import net.symevan.j2ee.message.Message;
import net.symevan.j2ee.user.DefaultUser;
import net.symevan.j2ee.user.User;

public class DefaultLoginHandler extends LoginHandler {

  /**
   * performLogin 执行登录，登录不成功抛出LoginException 
   *
   * @param request HttpServletRequest
   * @throws LoginException    登陆失败时抛出
   * @return User
   */
  public User performLogin(HttpServletRequest request) throws LoginException {
    String loginName = request.getParameter("loginname");
    String password = request.getParameter("password");

    if (loginName != null && password != null) {
      // Example: loginname "bob" with password "bob" succeeds; "bob" with "x" fails, and so does "
      // " with "  ", because trimming leaves length 0.
      if (loginName.trim().length() != 0 && loginName.equals(password)) {
        // 登录成功，此处可以加入从配置文件中读取用户，进行真实的登录验证
        User user= new DefaultUser();
        user.setName(loginName);
        user.setPassword(password);
        
        return user;
      }
      else {
        Message msg = new Message(Message.MT_LOGINTRY, "错误", "用户名称或登录密码错误，请重试!");
        throw new LoginException(msg);
      }
    }
    else {
        Message msg = new Message(Message.MT_LOGINTRY, "错误", "参数不正确，请重试!");
        throw new LoginException(msg);
    }
  }

  /**
   * getRedirectTo 获得登录成功后跳转的目标地址
   *
   * @return String
   */
  protected String getRedirectTo() {
    // LoginHandler.login returns this value, so its callers receive null.
    return null;
  }

  /**
   * performLogout 登出时，针对此次登录所作的操作，从session中移除用户前被框架执行
   * 
   * @param request HttpServletRequest
   */
  protected void performLogout(HttpServletRequest request) {
    // 此处不进行任何操作
  }
}
