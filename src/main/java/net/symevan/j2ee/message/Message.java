/*
 * Renders a typed message, such as a login prompt, a failed-login notice or an error, onto an HTTP
 * response. Callers build it with a type and texts, call init to bind the request and response,
 * then call show, which picks a private handler by msgType. Each handler either forwards to a page
 * path read from ConfigurationUtil when the class loads, leaving this object in request attribute
 * "ecexpress_message", or, when that path is null or blank, prints a small built-in HTML page. A
 * type that checkMsgType rejects is stored as MT_UNKNOW and renders like a common message.
 */
package net.symevan.j2ee.message;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.symevan.j2ee.util.ConfigurationUtil;

public class Message implements Showable{
  /**
   * Only setMsgNum and getMsgNum touch this; no show path reads it.
   */
  protected int msgNum = -1;
  /**
   * Starts empty rather than null, so show's null check and the per-type default names apply only
   * when a caller sets null explicitly; new Message(MT_LOGIN) therefore renders with a blank name.
   */
  protected String msgName = "";
  protected String msgDesc = "";
  /**
   * Starts as MT_UNKNOW, so a message built from just a name and description is rendered by
   * showCommon.
   */
  protected int msgType = MT_UNKNOW;
  /** 重定向地址，为空则为 目录根 */
  protected String redirectTo = "/";
  /**
   * Read only by showRetry's built-in page as the retry link target; set it through setCurUrl
   * before show when that page is used.
   */
  protected String curURL = null;
  /** 当前检测的参数 */
  protected HttpServletRequest request = null;
  /**
   * Both fields stay null until init; every built-in page writes through response.getWriter and
   * every forward passes both on.
   */
  protected HttpServletResponse response = null;

  /** 未知的消息类型 */
  public static final int MT_UNKNOW = -1;
  /** 给用户看得没有没有登录的页面 */
  public static final int MT_NOTLOGIN = 1;
  /** 可以再来的登录页面 */
  public static final int MT_LOGINTRY = 2;
  /** 登陆失败后的页面 */
  public static final int MT_LOGINFAILURE = 3;
  /** 登陆成功后的页面 */
  public static final int MT_LOGINSUCCESS = 4;
  /** 登陆页面 */
  public static final int MT_LOGIN = 5;

  /** 错误的输入信息 */
  public static final int MT_ERRINPUT = 10;
  /** 系统错误 */
  public static final int MT_SYSERR = 20;
  /** 访问数据库错误 */
  public static final int MT_DBERR = 30;
  /** 普通信息，待用户确认型 */
  public static final int MT_COMMON = 40;
  /** 警告信息，待用户确认型 */
  public static final int MT_WARNING = 50;
  /** 处理完毕，用户重试 */
  public static final int MT_RETRY = 60;
  /** 重新分派到其他URL */
  public static final int MT_REDIRCTTO = 70;
  /** 无权模型 */
  public static final int MT_NORIGHT = 80;

  /**
   * These nine paths are fetched once, when the class is initialised, so later configuration
   * changes are not seen by any Message; in the handlers that read them, a null or blank value
   * selects the built-in page.
   */
  private static final String commonPage = ConfigurationUtil.getInstance().getCommonPage();
  private static final String loginPage = ConfigurationUtil.getInstance().getLoginPage();
  private static final String notLoginPage = ConfigurationUtil.getInstance().getNotLoginPage();
  private static final String loginFailurePage = ConfigurationUtil.getInstance().getLoginFailurePage();
  private static final String loginSuccessPage = ConfigurationUtil.getInstance().getLoginSuccessPage();
  private static final String loginTryPage = ConfigurationUtil.getInstance().getLoginTryPage();
  private static final String noRightPage = ConfigurationUtil.getInstance().getNoRightPage();
  private static final String loginCuePage = ConfigurationUtil.getInstance().getLoginCurPage();
  private static final String warningPage = ConfigurationUtil.getInstance().getWarningPage();

  /**
   * checkMsgType 检测仍消息类型是否合法
   *
   * @param msgType int
   * @return boolean
   */
  protected boolean checkMsgType(int msgType) {
    // Accepts exactly the fourteen MT_ constants declared above, MT_UNKNOW included; any other
    // int, such as 7 or 0, returns false.
    if (msgType == MT_NOTLOGIN || msgType == MT_ERRINPUT ||
        msgType == MT_SYSERR || msgType == MT_DBERR ||
        msgType == MT_COMMON || msgType == MT_WARNING ||
        msgType == MT_RETRY || msgType == MT_REDIRCTTO ||
        msgType == MT_NORIGHT || msgType == MT_LOGINTRY ||
        msgType == MT_UNKNOW || msgType == MT_LOGINFAILURE ||
        msgType == MT_LOGINSUCCESS || msgType == MT_LOGIN) {
      return true;
    }
    else {
      return false;
    }
  }

  public String getMsgDesc() {
    return msgDesc;
  }

  public String getMsgName() {
    return msgName;
  }

  public int getMsgType() {
    return msgType;
  }

  /**
   * Name and description keep their empty defaults; an invalid type such as 99 is stored as
   * MT_UNKNOW.
   */
  public Message(int messageType) {
    setMsgType(messageType);
  }

  /**
   * Type stays MT_UNKNOW, so show renders these texts through showCommon.
   */
  public Message(String msgName, String msgDesc) {
    setMsgName(msgName);
    setMsgDesc(msgDesc);
  }

  public Message(int msgType, String msgName, String msgDesc) {
    setMsgName(msgName);
    setMsgDesc(msgDesc);
    setMsgType(msgType);
  }

  public void setCurUrl(String curUrl) {
    this.curURL = curUrl;
  }

  public void setMsgDesc(String msgDesc) {
    this.msgDesc = msgDesc;
  }

  public void setMsgName(String msgName) {
    this.msgName = msgName;
  }

  public void setMsgNum(int msgNum) {
    this.msgNum = msgNum;
  }

  public void setMsgType(int msgType) {
    // Clamps the type: setMsgType(99) stores MT_UNKNOW (-1), which show sends to showCommon.
    if (checkMsgType(msgType)) {
      this.msgType = msgType;
    }
    else {
      this.msgType = MT_UNKNOW;
    }
  }

  /**
   * Used as the link target by showRedirectTo's built-in page and as the hidden redirectTo field
   * of the built-in login form.
   */
  public void setRedirectTo(String redirectTo) {
    this.redirectTo = redirectTo;
  }

  public int getMsgNum() {
    return msgNum;
  }

  /**
   * Requires init first, since every handler uses the request or the response; the switch below
   * has no default branch.
   */
  public void show() throws MessageException {
    System.out.println("msgType=" + msgType);
    // A null name gets a fixed placeholder here, except for the five types whose handlers fill in
    // their own English defaults; every other type, including MT_WARNING, MT_REDIRCTTO and
    // MT_LOGIN, gets the placeholder.
    if (msgName == null && msgType != MT_NOTLOGIN && msgType != MT_NORIGHT && msgType != MT_LOGINTRY
        && msgType != MT_LOGINFAILURE && msgType != MT_LOGINSUCCESS) {
      msgName = "空指针";
    }
    switch (msgType) {
      case MT_UNKNOW:
      case MT_ERRINPUT:
      case MT_SYSERR:
      case MT_DBERR:
      case MT_COMMON:
        showCommon();
        break;
      case MT_NOTLOGIN:
        showNotLogin();
        break;
      case MT_WARNING:
        showWarning();
        break;
      case MT_RETRY:
        showRetry();
        break;
      case MT_REDIRCTTO:
        showRedirectTo();
        break;
      case MT_NORIGHT:
        showNoRight();
        break;
      case MT_LOGINTRY:
        showLoginTry();
        break;
      case MT_LOGINFAILURE:
        showLoginFailure();
        break;
      case MT_LOGINSUCCESS:
        showLoginSuccess();
        break;
      case MT_LOGIN:
        showLoginPage();
        break;
    }
  }

  /**
   * Serves MT_UNKNOW and the input, system, database and common types; the built-in page shows
   * name, description and a link that steps the browser back one history entry.
   */
  private void showCommon() throws MessageException {
    String commonMsgPage = commonPage;
    if (commonMsgPage == null || commonMsgPage.trim().length() == 0) {
      // 没有指定页面，则显示缺省的
      java.io.PrintWriter out = null;
      try {
        // getWriter fails, for example, with IllegalStateException when the response output stream
        // was already taken; only that exception's text is kept in the MessageException.
        out = response.getWriter();
      }
      catch (Exception ex) {
        throw new MessageException(ex.getMessage());
      }
      out.println("<html>");
      out.println("<body>");
      out.println(this.getMsgName());
      out.println("<p>" + this.getMsgDesc() + "</p>");
      out.println("<p><a href=\"javascript: history.go(-1) \">Back</a></p>");
      out.println("</body>");
      out.println("</html>");
    }
    else {
      // The forwarded page can fetch this message from the request under this name.
      request.setAttribute("ecexpress_message", this);
      try {
        request.getRequestDispatcher(commonMsgPage).forward(request, response);
      }
      catch (Exception ex) {
        throw new MessageException(ex.getMessage());
      }
    }
  }
  
  /**
   * Serves MT_LOGIN; unlike the other login handlers it sets no default texts, so the built-in
   * form shows whatever name and description the constructor left.
   */
  private void showLoginPage() throws MessageException {
    String page=loginPage;
    if(page == null || page.trim().length() ==0){
      // 如果登录页面没有指定，则显示缺省的
      showDefaultLoginPage();
    }else{
      request.setAttribute("ecexpress_message", this);
      try {
        request.getRequestDispatcher(page).
            forward(request, response);
      }
      catch (Exception ex) {
        throw new MessageException(ex.getMessage());
      }
    }
      
    
  }

  /**
   * Null texts get English defaults before branching, so a configured failure page also sees
   * non-null values.
   */
  private void showLoginFailure() throws MessageException {
    String failurePage = loginFailurePage;
    if (this.msgName == null) {
      this.msgName = "Login failure";
    }
    if (this.msgDesc == null) {
      this.msgDesc = "Login Failure";
    }

    // The built-in failure page has no back link or form, only the texts.
    if (failurePage == null || failurePage.trim().length() == 0) {
      // 没有指定页面，则显示缺省的
      java.io.PrintWriter out = null;
      try {
        out = response.getWriter();
      }
      catch (Exception ex) {
        throw new MessageException(ex.getMessage());
      }
      out.println("<html>");
      out.println("<body>");
      out.println(this.msgName);
      out.println("<p>" + this.getMsgDesc() + "</p>");
      out.println("</body>");
      out.println("</html>");
    }
    else {
      request.setAttribute("ecexpress_message", this);
      try {
        request.getRequestDispatcher(failurePage).
            forward(request, response);
      }
      catch (Exception ex) {
        throw new MessageException(ex.getMessage());
      }
    }

  }

  private void showLoginSuccess() throws MessageException {
    String successPage = loginSuccessPage;
    if (this.msgName == null) {
      this.msgName = "Login Success";
    }
    if (this.msgDesc == null) {
      this.msgDesc = "Login Success!";
    }

    if (successPage == null || successPage.trim().length() == 0) {
      // 没有指定页面，则显示缺省的
      java.io.PrintWriter out = null;
      try {
        out = response.getWriter();
      }
      catch (Exception ex) {
        throw new MessageException(ex.getMessage());
      }
      out.println("<html>");
      out.println("<body>");
      out.println(this.getMsgName());
      out.println("<p>" + this.getMsgDesc() + "</p>");
      out.println("</body>");
      out.println("</html>");
    }
    else {
      request.setAttribute("ecexpress_message", this);
      try {
        request.getRequestDispatcher(successPage).
            forward(request, response);
      }
      catch (Exception ex) {
        throw new MessageException(ex.getMessage());
      }
    }
  }

  /**
   * DefaultLoginHandler builds its failure messages with this type; without a configured page the
   * error texts appear above a fresh login form, so the user can retry in place.
   */
  private void showLoginTry() throws MessageException {
    String tryPage = loginTryPage;
    if (this.msgName == null) {
      this.msgName = "Try again";
    }
    if (this.msgDesc == null) {
      this.msgDesc = "Try again!";
    }

    if (tryPage == null || tryPage.trim().length() == 0) {
      // 如果没有指定页面，则显示缺省的
      showDefaultLoginPage();
    }
    else {
      request.setAttribute("ecexpress_message", this);
      try {
        request.getRequestDispatcher(tryPage).forward(request, response);
      }
      catch (Exception ex) {
        throw new MessageException(ex.getMessage());
      }
    }
  }

  /**
   * Reads the static noRightPage directly; the built-in page titles itself with the name, prints
   * the description plus a fixed English line, and offers a back link.
   */
  private void showNoRight() throws MessageException {
    if (this.msgName == null) {
      this.msgName = "No right";
    }
    if (this.msgDesc == null) {
      this.msgDesc = "you have not enough right!";
    }

    if (noRightPage == null || noRightPage.trim().length() == 0) {

      // 没有指定页面，则显示缺省的
      java.io.PrintWriter out = null;
      try {
        out = response.getWriter();
      }
      catch (Exception ex) {
        throw new MessageException(ex.getMessage());
      }
      out.println("<html>");
      out.println("<title>" + this.getMsgName() + "</title>");
      out.println("<body>");
      out.println(this.getMsgDesc());
      out.println("<p></P>");
      out.println("You have not enough right");
      out.println("<p><a href=\"javascript: history.go(-1) \">Go back</a></p>");
      out.println("</body>");
      out.println("</html>");
    }
    else {

      request.setAttribute("ecexpress_message", this);
      try {
        request.getRequestDispatcher(noRightPage).
            forward(request, response);
      }
      catch (Exception ex) {
        throw new MessageException(ex.getMessage());
      }
    }
  }

  /**
   * The local variable shadows the static field of the same name, hence the Message. qualifier on
   * the right; a blank path falls back to the built-in login form rather than a notice.
   */
  private void showNotLogin() throws MessageException {
    String notLoginPage = Message.notLoginPage;
    if (this.msgName == null) {
      this.msgName = "Not login";
    }
    if (this.msgDesc == null) {
      this.msgDesc = "Not Login!";
    }

    if (notLoginPage == null || notLoginPage.trim().length() == 0) {

      // 没有指定页面，则显示缺省的
      showDefaultLoginPage();
    }
    else {
      request.setAttribute("ecexpress_message", this);
      try {
        request.getRequestDispatcher(notLoginPage).
            forward(request, response);
      }
      catch (Exception ex) {
        throw new MessageException(ex.getMessage());
      }
    }
  }

  /**
   * Only the description gets a default here, because show has already replaced a null name with
   * its placeholder. The built-in page links to redirectTo with the description as link text, so
   * with the field's default the link points to "/".
   */
  private void showRedirectTo() throws MessageException {
    String commonMsgPage = commonPage;
    if (this.msgDesc == null) {
      this.msgDesc = "Not Login!";
    }
    // A configured common page receives this message too and can tell it apart by getMsgType.
    if (commonMsgPage == null || commonMsgPage.trim().length() == 0) {

      // 没有指定页面，则显示缺省的
      java.io.PrintWriter out = null;
      try {
        out = response.getWriter();
      }
      catch (Exception ex) {
        throw new MessageException(ex.getMessage());
      }
      out.println("<html>");
      out.println("<head>");
      out.println(this.msgName);
      out.println("</head>");
      out.println("<body>");
      out.println(this.getMsgDesc());
      out.println("<p><a href=\"" + this.redirectTo + "\">" +
                  this.getMsgDesc() + "</a></p>");
      out.println("</body>");
      out.println("</html>");
    }
    else {
      request.setAttribute("ecexpress_message", this);
      try {
        request.getRequestDispatcher(commonMsgPage).
            forward(request, response);
      }
      catch (Exception ex) {
        throw new MessageException(ex.getMessage());
      }
    }
  }

  /**
   * Shares commonPage with showCommon; the built-in page adds a retry link to curURL with a fixed
   * label.
   */
  private void showRetry() throws MessageException {
    String commonMsgPage = commonPage;

    if (commonMsgPage == null || commonMsgPage.trim().length() == 0) {

      // 没有指定页面，则显示缺省的
      java.io.PrintWriter out = null;
      try {
        out = response.getWriter();
      }
      catch (Exception ex) {
        throw new MessageException(ex.getMessage());
      }
      out.println("<html>");
      out.println("<body>");
      out.println(this.getMsgName());
      out.println("<p>" + this.getMsgDesc() + "</p>");
      out.println("<p><a href=\"" + this.curURL + "\">" +
                  "重试一次" + "</a></p>");
      out.println("</body>");
      out.println("</html>");
    }
    else {

      request.setAttribute("ecexpress_message", this);
      try {
        request.getRequestDispatcher(commonMsgPage).
            forward(request, response);
      }
      catch (Exception ex) {
        throw new MessageException(ex.getMessage());
      }
    }

  }

  /**
   * Reads warningPage, not commonPage, so warnings can have their own page; the built-in page
   * prints the name inside the head element.
   */
  private void showWarning() throws MessageException {
    String commonMsgPage = warningPage;

    if (commonMsgPage == null || commonMsgPage.trim().length() == 0) {

      // 没有指定页面，则显示缺省的
      java.io.PrintWriter out = null;
      try {
        out = response.getWriter();
      }
      catch (Exception ex) {
        throw new MessageException(ex.getMessage());
      }
      out.println("<html>");
      out.println("<head>" + this.msgName + "</head>");
      out.println("<body>");
      out.println("<p>" + this.getMsgDesc() + "</p>");
      out.println("<p><a href=\"javascript: history.go(-1) \">Go back</a></p>");

      out.println("</body>");
      out.println("</html>");
    }
    else {

      request.setAttribute("ecexpress_message", this);
      try {
        request.getRequestDispatcher(commonMsgPage).
            forward(request, response);
      }
      catch (Exception ex) {
        throw new MessageException(ex.getMessage());
      }
    }
  }
  
  /**
   * Shared fallback for MT_LOGIN, MT_LOGINTRY and MT_NOTLOGIN when their page is not configured.
   * The field names loginname and password are the parameters DefaultLoginHandler.performLogin
   * reads; the form has no method attribute, so browsers submit it with GET.
   */
  private void showDefaultLoginPage() throws MessageException{
    // 显示缺省的登录页面
    java.io.PrintWriter out = null;
    try {
      out = response.getWriter();
    }
    catch (Exception ex) {
      throw new MessageException(ex.getMessage());
    }
    out.println("<html>");
    out.println("<head>");
    out.println("<title>");
    out.println(this.getMsgName());
    out.println("</title>");
    out.println("</head>");
    out.println("<body>");
    out.println(this.getMsgName());
    out.println("<p>" + this.getMsgDesc() + "</p>");
    // Unlike the page paths, the login URL is looked up on every call; null falls back to a fixed
    // servlet path.
    String loginUrl = ConfigurationUtil.getInstance().getLoginUrl();
    if(loginUrl == null){
      loginUrl = "/servlet/login";
    }
    out.println("<form action='"+loginUrl+"'>");
    out.println("<input type=text name=loginname>");
    out.println("<input type=password name=password>");
    out.println("<input type=\"hidden\" name=\"redirectTo\" value=\"" + this.redirectTo + "\">");
    out.println("<input type=submit value=登录>" );
    out.println("</form>");
    out.println("</body>");
    out.println("</html>");
  }

  /**
   * Must run before show, because every handler uses these fields; a Message keeps them until init
   * is called again.
   */
  public void init(HttpServletRequest request, HttpServletResponse response) {
    this.request = request;
    this.response = response;
  }
}
