/*
 * ServletBase subclass that the web tests call with an op parameter, each op reaching one helper.
 * The ops cover the login check, message display, current and back URLs, upload names and moving,
 * and token form handling. They also cover a redirect that keeps parameters and a LoginException
 * carrying a message and a cause. Any other op throws so the error page can be checked. Values are
 * printed as plain text separated by | so the tests can split them.
 */
package net.symevan.j2ee.servlet;

import java.io.PrintWriter;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.symevan.j2ee.login.LoginException;
import net.symevan.j2ee.login.LoginHandler;
import net.symevan.j2ee.message.Message;
import net.symevan.j2ee.util.SystemUtil;
import net.symevan.j2ee.util.TokenSynchUtil;

/** 测试用的调用方: 登录检查, 消息, 当前URL, 上传, 令牌表单, 带参数重定向, 带消息和原因的异常, 出错 */
public class ProbeServlet extends ServletBase {

	protected void performTask(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String op = request.getParameter("op");
		if ("login".equals(op)) {
			// ensureLogin may answer with the login form; the user line is printed only when
			// getUser then finds a user.
			LoginHandler.getInstance().ensureLogin(request, response);
			if (getUser(request) != null)
				response.getWriter().print("user=" + getUser(request).getName());
		} else if ("msg".equals(op)) {
			Message m = new Message(Integer.parseInt(request.getParameter("type")), "name", "desc");
			m.init(request, response);
			showMessage(m);
		} else if ("page".equals(op)) {
			// Configured commonPage and loginPage addresses point here; the forwarded message is
			// read from this request attribute and is null when none was set.
			Message m = (Message) request.getAttribute("ecexpress_message");
			response.getWriter().print("page:" + (m == null ? null : m.getMsgDesc()));
		} else if ("url".equals(op)) {
			// Pushes the current URL onto the session's back stack before printing, so the third
			// field already includes this request.
			SystemUtil.setBackURL(request.getSession(), SystemUtil.getCurUrl(request));
			response.getWriter().print(SystemUtil.getCurUrl(request) + "|" + SystemUtil.getCurUrlWithoutPageScrollParas(request)
					+ "|" + request.getSession().getAttribute("backURLs"));
		} else if ("upload".equals(op)) {
			// Line one gives the saved name, client name and saved full path of the first file.
			// Line two gives all saved and client names, and line three the client full name and
			// the note. Then the first file is moved to the path given in to.
			String f = getUploadFileName(request, "f");
			PrintWriter out = response.getWriter();
			out.println(f + "|" + getUploadOldFileName(request, "f") + "|" + getUploadFileFullName(request, "f"));
			out.println(Arrays.asList(getUploadFileNames(request, "f")) + "|" + Arrays.asList(getUploadOldFileNames(request, "f")));
			out.println(getUploadOldFileFullName(request, "f") + "|" + request.getParameter("note"));
			moveUploadFile(f, request.getParameter("to"));
		} else if ("form".equals(op)) {
			TokenSynchUtil.process(request, response);
		} else if ("redirect".equals(op)) {
			// The Location must keep the request's own encoded parameters, as checked with
			// v=a+b%26c.
			redirect(request, response, "/servlet/test", true);
		} else if ("showErr".equals(op)) {
			LoginException e = new LoginException(new Message(40, "name", "desc"));
			e.setException(new IllegalStateException("cause"));
			e.init(request, response);
			e.show();
		} else {
			// Any other op, including none, throws so the tests can see the error page.
			throw new IllegalStateException("probe failure");
		}
	}
}
