package net.symevan.j2ee.login;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.symevan.j2ee.message.Message;
import net.symevan.j2ee.user.User;
import net.symevan.j2ee.util.ConfigurationUtil;

public abstract class LoginHandler {
  public LoginHandler() {
  }

  /**
   * Session attribute key shared by saveUser, getUser and logout. Changing it orphans users
   * already stored in existing sessions.
   */
  public static final String J2EE_USER_NAME = "_j2ee_user";

  /**
   * performLogin 执行登录，登录不成功抛出LoginException 并封装Message 中
   *
   * @param request HttpServletRequest
   * @throws LoginException    登陆失败时抛出
   * @return User
   */
  protected abstract User performLogin(HttpServletRequest request) throws
      LoginException;

  /**
   * getRedirectTo 获得登录成功后跳转的目标地址
   *
   * @return String
   */
  protected abstract String getRedirectTo(); 

  /**
   * login 执行登录，保存用户并返回跳转地址
   *
   * @param request HttpServletRequest
   * @return String
   * @throws LoginException
   */
  public final String login(HttpServletRequest request) throws LoginException {
    // The user is stored only after performLogin returns, so a LoginException leaves the session
    // unchanged.
    User user = performLogin(request);
    saveUser(request, user);
    return getRedirectTo();
  }

  /**
   * getInstance 通过配置文件，来获得Handler，
   *
   * @return LoginHandler
   */
  public static LoginHandler getInstance() {
    String loginHandlerClassName = null;
    try {
      ConfigurationUtil util = ConfigurationUtil.getInstance();
      loginHandlerClassName = util.getLoginHandlerClassName();
      // Loaded through the configuration class's loader, so the handler class must be visible to
      // it and have a public no-arg constructor.
      return (LoginHandler) util.getClass().getClassLoader().loadClass(
          loginHandlerClassName)
          .newInstance();
    }
    catch (Exception ex) {
      // Any failure is only printed and null is returned; callers must handle a null handler.
      System.out.println("Cann't load class:" + loginHandlerClassName +
                         ",msg:" + ex.getMessage());
    }
    return null;
  }

  /**
   * saveUser 登陆成功时，存用户的对象到session 中
   *
   * @param request HttpServletRequest
   * @param userObj User 用户对象
   */
  public void saveUser(HttpServletRequest request, User userObj) {
    // getSession(true) creates a session if none exists yet.
    request.getSession(true).setAttribute(J2EE_USER_NAME, userObj);
  }

  /**
   * getUser 从session 中取出用户对象
   *
   * @param request HttpServletRequest
   * @return User 用户对象
   */
  public User getUser(HttpServletRequest request) {
    // Creates a session even for anonymous requests just to look for a user.
    return (User) request.getSession(true).getAttribute(J2EE_USER_NAME);
  }
  
  
  /**
   * logout 执行注销，并重定位
   *
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @throws IOException 
   */
  public final void logout(HttpServletRequest request, HttpServletResponse response) throws IOException{
    // Runs before the user is removed, so the subclass can still read it from the session.
    performLogout(request);
    
    HttpSession session = request.getSession(true);
    session.removeAttribute(J2EE_USER_NAME);
    
    String redirectTo = request.getParameter("redirectTo");
    
    // 只跳转到本站内的地址(以单个"/"开头)
    if(redirectTo != null && redirectTo.startsWith("/") && !redirectTo.startsWith("//") && !redirectTo.startsWith("/\\")){
      response.sendRedirect(redirectTo);
      return;
    }
    // Falls back to the configured logout URL, then to the site root.
    String logoutUrl = ConfigurationUtil.getInstance().getLogoutUrl();
    if(logoutUrl != null){
      response.sendRedirect(logoutUrl);
      return;
    }
    response.sendRedirect("/");
  }

  /**
   * performLogout 登出时，针对此次登录所作的操作，从session中移除用户前被框架执行
   * @param request HttpServletRequest
   */

  protected abstract void performLogout(HttpServletRequest request);
  
  /**
   * ensureLogin 保证用户已经登陆，用在过滤器内，如果用户没有登陆，
   * 则转到登陆界面
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @throws LoginException
   */
  public final void ensureLogin(HttpServletRequest request, HttpServletResponse response) throws LoginException{
    try{
      // Reads the user through the configured handler, not this instance. A null handler fails
      // here and is wrapped below.
      LoginHandler handler = LoginHandler.getInstance();
      User user =handler.getUser(request);
      if(user == null){
        String loginPage = ConfigurationUtil.getInstance().getLoginPage();
        // With a login page configured the request is forwarded; otherwise the built-in login form
        // is written.
        if(loginPage!= null){
          // 转到登陆界面
          request.getRequestDispatcher(loginPage).forward(request,response);
        }else{
          Message msg = new Message(Message.MT_LOGIN);
          msg.init(request, response);
          msg.show();
        }
      }
    }catch(Exception ex){
      // Every failure, including forward and show errors, is rethrown as a LoginException that
      // keeps the cause.
      throw new LoginException(ex.getMessage(), ex);
    }
  }

}
