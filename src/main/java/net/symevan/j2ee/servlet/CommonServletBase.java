package net.symevan.j2ee.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.symevan.common.util.StringUtility;
import net.symevan.j2ee.login.LoginHandler;
import net.symevan.j2ee.message.Message;
import net.symevan.j2ee.message.Showable;
import net.symevan.j2ee.user.User;
import net.symevan.j2ee.util.SystemUtil;

/**
 * Base for servlets that implement process(). GET and POST both store the current request and
 * response in thread locals, then call process(), so the error and message helpers can reach them.
 */
abstract class CommonServletBase extends HttpServlet
{
	// 当前线程正在处理的请求和应答(同一个Servlet实例同时处理多个请求)
	protected ThreadLocal<HttpServletRequest> ecexpressRequest = new ThreadLocal<HttpServletRequest>();

	protected ThreadLocal<HttpServletResponse> ecexpressResponse = new ThreadLocal<HttpServletResponse>();

	public CommonServletBase()
	{
		super();
	}

	/**
	 * 处理Get请求
	 * 
	 * @param request
	 *            请求对象
	 * @param response
	 *            应答对象
	 * @throws ServletException
	 * @throws IOException
	 */
	public final void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException
	{
		// Must be set before process() runs, because handleError and showMessage read the request
		// and response from these thread locals. The values stay set after the call, and the next
		// request on this thread overwrites them.
		ecexpressRequest.set(request);

		ecexpressResponse.set(response);

		process(request, response);
	}

	/**
	 * 做一些共同操作，防止这个方法被覆盖
	 * 
	 * @param request
	 *            请求对正
	 * @param response
	 *            返回对象
	 * @exception ServletException
	 *                异常
	 * @exception IOException
	 *                异常
	 */
	public final void service(ServletRequest request, ServletResponse response)
			throws ServletException, IOException
	{
		// Final so subclasses cannot change dispatch. HttpServlet's own routing still sends GET
		// and POST to the final handlers above.
		super.service(request, response);
	}

	/**
	 * 处理请求
	 * 
	 * @param request
	 *            请求对象
	 * @param response
	 *            应答对象
	 * @throws ServletException
	 * @throws IOException
	 */
	protected abstract void process(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException;

	/**
	 * 处理Post请求
	 * 
	 * @param request
	 *            请求对象
	 * @param response
	 *            应答对象
	 * @throws ServletException
	 * @throws IOException
	 */
	public final void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException
	{
		ecexpressRequest.set(request);

		ecexpressResponse.set(response);

		process(request, response);
	}

	/**
	 * 
	 * 方法用途：返回当前URL
	 * 
	 * @param request
	 *            请求 实现步骤：如题
	 * @return 当前URL
	 */
	protected final String getCurUrl(HttpServletRequest request)
	{
		return SystemUtil.getCurUrl(request);
	}

	/**
	 * 获取request中以prefix为前缀的参数组成的数字集合
	 * 
	 * @param request
	 *            请求对象
	 * @param prefix
	 *            指定的前缀
	 * @return 收集到的内容
	 */
	protected final Collection getNumbers(HttpServletRequest request,
			String prefix)
	{
		// Each parameter whose name starts with prefix adds the rest of its name as an Integer.
		// For example, prefix "id_" with id_3 and id_12 gives 3 and 12, in the request's
		// enumeration order. An empty or non-decimal suffix throws NumberFormatException.
		Vector numbers = new Vector();
		Enumeration paraNames = request.getParameterNames();
		while (paraNames.hasMoreElements())
		{
			String paraName = (String) paraNames.nextElement();
			if (paraName.startsWith(prefix))
			{
				Integer number = new Integer(paraName
						.substring(prefix.length()));
				numbers.addElement(number);
			}
		}
		return numbers;
	}

	/**
	 * 从request中获得参数
	 * 
	 * @param request
	 *            请求对象
	 * @param parameterName
	 *            参数名
	 * @param checkRequestParameters
	 *            从请求(request)参数中取
	 * @param checkInitParameters
	 *            从初始化(InitParameters)参数中取
	 * @param isParameterRequired
	 *            是否必须参数
	 * @param defaultValue
	 *            默认值
	 * @throws Exception
	 * @return String the parameter value
	 */
	protected final String getParameter(HttpServletRequest request,
			String parameterName, boolean checkRequestParameters,
			boolean checkInitParameters, boolean isParameterRequired,
			String defaultValue) throws Exception
	{
		// Lookup order is the first value of the request parameter, then the servlet init
		// parameter, then defaultValue. A required parameter missing from both sources throws
		// before the default is considered.
		String[] parameterValues = null;
		String paramValue = null;
		if (checkRequestParameters)
		{
			parameterValues = request.getParameterValues(parameterName);
			if (parameterValues != null)
			{
				paramValue = parameterValues[0];
			}
		}
		if (checkInitParameters && paramValue == null)
		{
			paramValue = getServletConfig().getInitParameter(parameterName);
		}
		if (isParameterRequired && paramValue == null)
		{
			throw new Exception("Parameter " + parameterName
					+ " was not specified.");
		}
		if (paramValue == null)
		{
			paramValue = defaultValue;
		}
		return paramValue;
	}

	/**
	 * 显示请求中的参数
	 * 
	 * @param request
	 *            请求
	 * @param response
	 *            响应
	 * @throws IOException
	 */
	protected final void showRequestParas(HttpServletRequest request,
			HttpServletResponse response) throws java.io.IOException
	{
		Enumeration paraNames = request.getParameterNames();
		while (paraNames.hasMoreElements())
		{
			String paraName = (String) paraNames.nextElement();
			response.getWriter().println("paraName = " + escapeHtml(paraName));
			response.getWriter().println(
					"paraValue=" + escapeHtml(request.getParameter(paraName)));
		}
	}

	/**
	 * 把&amp;、&lt;、&gt;写成HTML实体, 使文字原样显示在页面中
	 */
	private static String escapeHtml(String text)
	{
		// & is replaced first so the ampersands added for < and > are not escaped again: "<"
		// becomes "&lt;", not "&amp;lt;".
		return StringUtility.replace(StringUtility.replace(StringUtility.replace(text, "&", "&amp;"), "<", "&lt;"), ">", "&gt;");
	}

	/**
	 * Forwards this request/response to resource (URL) on the server.
	 */
	protected void forward(HttpServletRequest request,
			HttpServletResponse response, String dist)
			throws ServletException, IOException
	{
		getServletContext().getRequestDispatcher(dist)
				.forward(request, response);
	}

	/**
	 * Handles errors encountered during processing of this request.
	 */
	protected void handleError(Message message) throws ServletException
	{

		try
		{
			if (message == null)
				message = new Message(Message.MT_UNKNOW, "错误！", "未知错误！");

			showMessage(message);
		} catch (Exception theException)
		{
			throw new ServletException(theException);
		}
	}

	/**
	 * Handles errors encountered during processing of this request and forwards
	 * to the default error page.
	 */
	protected void handleError(Exception e) throws ServletException
	{
		handleError((Throwable) e);
	}

	/**
	 * Handles errors encountered during processing of this request and forwards
	 * to the default error page.
	 */
	protected void handleError(Throwable e) throws ServletException
	{
		e.printStackTrace();

		try
		{
			Message message = null;

			// Showable errors render themselves. Before init and show, the current URL is stored
			// in the session as redirectTo and curURL, and a session is created if none exists.
			if (e instanceof Showable)
			{

				Showable shower = (Showable) e;
				String curURL = this.getCurUrl(this.ecexpressRequest.get());
				this.ecexpressRequest.get().getSession(true).setAttribute(
						"redirectTo", curURL);
				shower.setCurUrl(curURL);
				this.ecexpressRequest.get().getSession(true).setAttribute("curURL",
						curURL);
				shower.init(this.ecexpressRequest.get(), this.ecexpressResponse.get());
				shower.show();
			} else
			{

				// Any other error is shown as an MT_COMMON message whose text is the full stack
				// trace.
				StringWriter writer = new StringWriter();
				PrintWriter pw = new PrintWriter(writer);
				e.printStackTrace(pw);

				message = new Message(Message.MT_COMMON, "错误！", writer.toString());
				message.init(this.ecexpressRequest.get(), this.ecexpressResponse.get());
				showMessage(message);
			}
		} catch (Exception theException)
		{
			throw new ServletException(theException);
		}
	}

	/**
	 * Includes the results of another request/response in the current
	 * request/response.
	 */
	protected void include(HttpServletRequest request,
			HttpServletResponse response, String dist)
			throws ServletException, IOException
	{
		request.getRequestDispatcher(dist).include(request, response);
	}

	/**
	 * 把当前URL设置到request的_curURL属性中
	 * 
	 * @param request
	 */
	protected void setCurURLToRequest(HttpServletRequest request)
	{
		try
		{
			// Failures are printed to standard output and not rethrown.
			request.setAttribute("_curURL", this.getCurUrl(request));
		} catch (Exception e)
		{
			System.out.println("e=" + e);
		}
	}

	/**
	 * Handles errors encountered during processing of this request and forwards
	 * to the default error page.
	 */
	protected void showMessage(Message message) throws ServletException
	{

		try
		{
			if (message == null)
			{
				message = new Message(Message.MT_UNKNOW, "错误！", "未知错误！");
			}
			// init binds the message to the request and response stored by doGet or doPost on this
			// thread. On a thread that never stored them, both are null.
			message.init(this.ecexpressRequest.get(), this.ecexpressResponse.get());
			message.show();
		} catch (Exception theException)
		{
			throw new ServletException(theException);
		}
	}

	public void showNoEnoughRoleMessage(String msgName, String msgDesc)
			throws javax.servlet.ServletException
	{
		Message msg = new Message(Message.MT_NORIGHT);
		msg.setMsgName(msgName);
		msg.setMsgDesc(msgDesc);
		showMessage(msg);
	}

	/**
	 * 取得当前用户
	 * 
	 * @param request
	 * @return 当前用户
	 */
	protected User getUser(HttpServletRequest request)
	{
		return LoginHandler.getInstance().getUser(request);
	}

}
