package net.symevan.j2ee.servlet;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.symevan.common.logging.Log;
import net.symevan.common.logging.LogFactory;
import net.symevan.common.util.StringUtility;
import net.symevan.j2ee.login.LoginHandler;
import net.symevan.j2ee.message.Message;
import net.symevan.j2ee.message.Showable;
import net.symevan.j2ee.servlet.upload.MultiPartRequestAdapter;
import net.symevan.j2ee.user.User;
import net.symevan.j2ee.util.ConfigurationUtil;
import net.symevan.j2ee.util.FileUtil;

/**
 * 所有Servlet的抽象基类 抽象方法 <code>performTask</code>由每个Servlet自己实现。
 */
public abstract class ServletBase extends HttpServlet
{
	// 各Servlet的线程同时使用, 故用同步的Hashtable
	private static Hashtable loggerMap = new Hashtable();

	// Servlet传递参数的前缀
	public static final String PAGEPARASPREFIX = "_j2ee_pageParas";

	// 是否允许Get
	protected boolean enableGet = true;

	// 是否允许Post
	protected boolean enablePost = true;

	public ServletBase()
	{

	}

	/**
	 * Processes the HTTP <code>GET</code> request.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws java.io.IOException, ServletException
	{
		// The worker thread is renamed to the servlet class name and keeps that name after the
		// request returns.
		String strClass = getClass().getName();
		Thread.currentThread().setName(strClass);

		// When GET is disabled, the request is forwarded to the context root. Forwarding errors
		// are printed and not rethrown.
		if (enableGet)
		{
			try
			{
				performTask(request, response);
			} catch (Exception e)
			{
				handleError(request, response, e);
			}
		} else
		{
			try
			{
				getServletContext().getRequestDispatcher("/").forward(request,
						response);
			} catch (ServletException e)
			{
				System.err
						.println("Catch ServletException when call InvalidCall page in "
								+ getClass().getName());
				e.printStackTrace();
			} catch (java.io.IOException e)
			{
				System.err
						.println("Catch IOException when call InvalidCall page in "
								+ getClass().getName());
				e.printStackTrace();
			}

		}
	}

	/**
	 * Processes the HTTP <code>POST</code> request.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws java.io.IOException, ServletException
	{
		String strClass = getClass().getName();
		Thread.currentThread().setName(strClass);

		if (enablePost)
		{
			try
			{
				// 上传表单:解析并保存文件
				if (request.getContentType() != null && request.getContentType().startsWith("multipart/form-data"))
					request = new MultiPartRequestAdapter(getServletContext(), request);
				// Wrapping happens before performTask, so subclasses can cast the request to
				// MultiPartRequestAdapter. The upload helpers below throw ClassCastException on
				// any other request.
				performTask(request, response);
			} catch (Exception e)
			{
				handleError(request, response, e);
			}
		} else
		{
			try
			{
				getServletContext().getRequestDispatcher("/").forward(request,
						response);
			} catch (ServletException e)
			{
				System.err
						.println("Catch ServletException when call InvalidCall page in "
								+ getClass().getName());
				e.printStackTrace();
			} catch (java.io.IOException e)
			{
				System.err
						.println("Catch IOException when call InvalidCall page in "
								+ getClass().getName());
				e.printStackTrace();
			}

		}

	}

	/**
	 * Returns an array of String objects containing all of the values the given
	 * request parameter has, or null if the parameter does not exist.
	 * <p>
	 * If the parameter has a single value, the array has a length of 1.
	 */
	protected String[] getParameterValues(HttpServletRequest request,
			String parameterName)
	{
		return request.getParameterValues(parameterName);
	}

	/**
	 * Performs the main task of this servlet. Derived classes are expected to
	 * implement this abstract method to easily perform the work asked to them
	 * by servlet engine.
	 */
	protected abstract void performTask(HttpServletRequest request,
			HttpServletResponse response) throws Exception;

	/**
	 * Forwards this request/response to resource (URL) on the server.
	 */
	protected void forward(HttpServletRequest request,
			HttpServletResponse response, String strTarget)
			throws IOException, ServletException
	{
		getServletContext().getRequestDispatcher(strTarget).forward(request,
				response);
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

	/**
	 * getParameter finds the named parameter from the request.
	 * 
	 * @param request
	 *            the request
	 * @param parameterName
	 *            the name of the parameter
	 * @param checkRequestParameters
	 *            check the request parameters
	 * @param checkInitParameters
	 *            check the init parameter
	 * @param isParameterRequired
	 *            if we should report a error if parameter is not found.
	 * @return String the parameter value
	 */
	public String getParameter(HttpServletRequest request,
			String parameterName, boolean checkRequestParameters,
			boolean checkInitParameters, boolean isParameterRequired,
			String defaultValue) throws Exception
	{

		String[] parameterValues = null;
		String paramValue = null;
		if (checkRequestParameters)
		{
			// Lookup order is the first request value, then the servlet init parameter, then
			// defaultValue, and the result is trimmed. A missing required parameter is only
			// logged, and defaultValue is returned untrimmed.
			parameterValues = getParameterValues(request, parameterName);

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
			error("Parameter " + parameterName + " was not specified.");
			return defaultValue;

		}
		if (paramValue == null)
		{
			paramValue = defaultValue;
		}

		if (paramValue != null)
			paramValue = paramValue.trim();

		return paramValue;
	}

	/**
	 * getParameterValues finds the values of a named parameter from the request.
	 * 
	 * @param request
	 *            the request
	 * @param parameterName
	 *            the name of the parameter
	 * @param checkRequestParameters
	 *            check the request parameters
	 * @param checkInitParameters
	 *            check the init parameter
	 * @param isParameterRequired
	 *            if we should report a error if parameter is not found.
	 * @return String[] the parameter values
	 */
	public String[] getParameterValues(HttpServletRequest request,
			String parameterName, boolean checkRequestParameters,
			boolean checkInitParameters, boolean isParameterRequired,
			String[] defaultValue) throws Exception
	{
		String[] parameterValues = null;

		if (checkRequestParameters)
		{
			parameterValues = getParameterValues(request, parameterName);
		}
		// A missing required parameter is logged and gives null, not defaultValue.
		if (isParameterRequired && parameterValues == null)
		{
			error("Error: can't found parameter " + parameterName);
			return null;
		}
		if (parameterValues == null)
		{
			parameterValues = defaultValue;
		}

		if (parameterValues != null)
		{
			// Trimming writes into the array itself, so a defaultValue array passed in by the
			// caller is changed too.
			for (int i = 0; i < parameterValues.length; i++)
			{
				if (parameterValues[i] != null)
					parameterValues[i] = parameterValues[i].trim();
			}
		}

		return parameterValues;
	}

	public String getParameter(HttpServletRequest request,
			String parameterName, boolean isParameterRequired,
			String defaultValue, boolean isProcessQuote)
	{
		String value = null;
		try
		{
			// Looks in the request first, then the init parameter. A missing value returns
			// defaultValue unescaped, or null with a log entry when required. Only a found value
			// goes through escapeSQLSpecial.
			value = getParameter(request, parameterName, true, true, false,
					null);

			if (value == null)
			{
				if (isParameterRequired)
				{
					error("Error when getParameter: " + parameterName);
					return null;
				} else
				{
					return defaultValue;
				}
			}
		} catch (Exception e)
		{
			error("Error when getParameter: " + parameterName, e);
			return null;
		}
		if (isProcessQuote)
		{
			value = StringUtility.escapeSQLSpecial(value);
		}
		return value;
	}

	public String[] getParameterValues(HttpServletRequest request,
			String parameterName, boolean isParameterRequired,
			String[] defaultValue, boolean isProcessQuote)
	{
		String[] value = null;
		try
		{
			// The same rules apply per element: a found array has every entry escaped in place,
			// and defaultValue is returned untouched.
			value = getParameterValues(request, parameterName, true, true,
					false, null);

			if (value == null)
			{
				if (isParameterRequired)
				{
					error("Error when getParameter: " + parameterName);
					return null;
				} else
				{
					return defaultValue;
				}
			}
		} catch (Exception e)
		{
			error("Error when getParameter: " + parameterName, e);
			return null;
		}
		if (isProcessQuote)
		{
			for (int i = 0; i < value.length; i++)
				value[i] = StringUtility.escapeSQLSpecial(value[i]);
		}
		return value;
	}

	/**
	 * Handles errors encountered during processing of this request and forwards
	 * to the default error page.
	 */
	public void handleError(HttpServletRequest request,
			HttpServletResponse response, Exception exception)
	{
		// Logs the exception, then forwards to the fixed error page with the exception in the
		// Throwable request attribute. A failed forward is only logged.
		error("", exception);
		try
		{
			request.setAttribute("Throwable", exception);
			forward(request, response, "/uwf/oa/error.jsp");
		} catch (Exception ioe)
		{
			error("", ioe);
		}
	}

	/**
	 * 重定向
	 * 
	 * @param request
	 *            请求
	 * @param response
	 *            相应
	 * @param uri
	 *            URI
	 * @param processParam
	 *            是否把参数拼到URL后边
	 * @throws IOException
	 *             异常
	 * @throws ServletException
	 *             异常
	 */
	public void redirect(HttpServletRequest request,
			HttpServletResponse response, String uri, boolean processParam)
			throws IOException, ServletException
	{
		StringBuffer buf = new StringBuffer(uri);
		if (processParam)
		{
			// Appends the first value of every request parameter, URL-encoded as UTF-8. /a?x=1
			// with b=2 gives /a?x=1&b=2, and /a with no parameters gives /a?.
			boolean needAmpersand = false;
			if (uri.indexOf('?') < 0)
			{
				buf.append("?");
			} else
			{
				needAmpersand = true;
			}
			Enumeration paramEnu = request.getParameterNames();
			while (paramEnu.hasMoreElements())
			{
				String name = (String) paramEnu.nextElement();
				String value = request.getParameter(name);
				if (needAmpersand)
				{
					buf.append("&");
				} else
					needAmpersand = true;
				buf.append(URLEncoder.encode(name, "UTF-8"));
				buf.append("=");
				buf.append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		response.sendRedirect(buf.toString());
	}

	public void redirect(HttpServletResponse response, String uri)
			throws IOException, ServletException
	{
		response.sendRedirect(uri);
	}

	/**
	 * 报错信息
	 * 
	 * @param errorMsg
	 *            错误信息
	 * @param exception
	 *            例外
	 */
	public void error(String errorMsg, Throwable exception)
	{
		getLogger().error(errorMsg, exception);
	}

	/**
	 * 报错信息
	 * 
	 * @param errorMsg
	 *            错误信息
	 */
	public void error(String errorMsg)
	{
		getLogger().error(errorMsg);
	}

	/**
	 * 报警信息
	 * 
	 * @param warnMsg
	 *            报警信息
	 */
	public void warn(String warnMsg)
	{
		getLogger().warn(warnMsg);
	}

	/**
	 * 提示信息
	 * 
	 * @param infoMsg
	 *            提示信息
	 */
	public void info(String infoMsg)
	{
		getLogger().info(infoMsg);
	}

	/**
	 * 提示信息
	 * 
	 * @param debugMsg
	 *            提示信息
	 */
	public void debug(String debugMsg)
	{
		getLogger().debug(debugMsg);
	}

	/**
	 * 取得文件名称
	 * 
	 * @param request
	 *            请求
	 * @param fileFieldName
	 *            文件之段名
	 * @return 文件名称
	 */
	protected String getUploadFileName(HttpServletRequest request,
			String fileFieldName)
	{
		return ((MultiPartRequestAdapter) request)
				.getFileName(fileFieldName);
	}

	/**
	 * 取得文件全称
	 * 
	 * @param request
	 *            请求
	 * @param fileFieldName
	 *            文件之段名
	 * @return 文件全称
	 */
	protected String getUploadFileFullName(HttpServletRequest request,
			String fileFieldName)
	{
		String tempPath = ConfigurationUtil.getInstance().getUploadTempPath();
		if (!tempPath.endsWith(File.separator))
		{
			tempPath += File.separator;
		}
		return tempPath
				+ ((MultiPartRequestAdapter) request)
						.getFileName(fileFieldName);
	}

	/**
	 * 取得旧文件名称
	 * 
	 * @param request
	 *            请求
	 * @param fileFieldName
	 *            文件之段名
	 * @return 文件名称
	 */
	protected String[] getUploadOldFileNames(HttpServletRequest request,
			String fileFieldName)
	{
		return ((MultiPartRequestAdapter) request)
				.getOldFileNames(fileFieldName);
	}

	/**
	 * 取得旧文件名称
	 * 
	 * @param request
	 *            请求
	 * @param fileFieldName
	 *            文件之段名
	 * @return 文件名称
	 */
	protected String getUploadOldFileName(HttpServletRequest request,
			String fileFieldName)
	{
		return ((MultiPartRequestAdapter) request)
				.getOldFileName(fileFieldName);
	}

	/**
	 * 方法用途和描述 取得旧文件全称
	 * 
	 * @param request
	 *            请求
	 * @param fieldName
	 * @return 旧文件全称
	 */
	public String getUploadOldFileFullName(HttpServletRequest request,
			String fieldName)
	{
		String tempPath = ConfigurationUtil.getInstance().getUploadTempPath();
		if (!tempPath.endsWith(File.separator))
		{
			tempPath += File.separator;
		}
		return tempPath
				+ (((MultiPartRequestAdapter) request)
						.getOldFileName(fieldName));
	}

	/**
	 * 取得文件全称
	 * 
	 * @param request
	 *            请求
	 * @param fileFieldName
	 *            文件之段名
	 * @return 文件全称
	 */
	protected String[] getUploadFileNames(HttpServletRequest request,
			String fileFieldName)
	{
		String tempPath = ConfigurationUtil.getInstance().getUploadTempPath();
		if (!tempPath.endsWith(File.separator))
		{
			tempPath += File.separator;
		}

		// Each name from the adapter is prefixed with the temp path, and the result keeps the same
		// length and order.
		String[] oldResult = ((MultiPartRequestAdapter) request)
				.getFileNames(fileFieldName);
		String[] result = new String[oldResult.length];
		for (int i = 0; i < oldResult.length; i++)
		{
			result[i] = tempPath + oldResult[i];
		}
		return result;
	}

	/**
	 * Handles errors encountered during processing of this request and forwards
	 * to the default error page.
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
	protected void showMessage(Message message) throws ServletException
	{

		try
		{
			if (message == null)
			{
				message = new Message(Message.MT_UNKNOW, "错误！", "未知错误！");
			}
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

			// Showable errors render themselves. Any other error becomes an MT_WARNING message
			// holding its stack trace.
			if (e instanceof Showable)
			{
				Showable shower = (Showable) e;
				shower.show();
			} else
			{

				StringWriter writer = new StringWriter();
				PrintWriter pw = new PrintWriter(writer);
				e.printStackTrace(pw);

				message = new Message(Message.MT_WARNING, "错误！", writer.toString());
				showMessage(message);
			}
		} catch (Exception theException)
		{
			throw new ServletException(theException);
		}
	}

	private Log getLogger()
	{
		// One logger per concrete servlet class, created on first use under the oa category and
		// then reused from loggerMap.
		Class c = this.getClass();
		Log logger = null;
		if (!loggerMap.containsKey(c))
		{
			logger = LogFactory.getLog("oa", c);
			loggerMap.put(c, logger);
		} else
		{
			logger = (Log) loggerMap.get(c);
		}
		return logger;
	}

	/**
	 * 移动文件
	 * 
	 * @param fileName
	 *            文件名称
	 * @param newFullName
	 *            新的全名
	 * @exception Exception
	 *                例外
	 */
	protected void moveUploadFile(String fileName, String newFullName)
			throws Exception
	{
		String tempPath = ConfigurationUtil.getInstance().getUploadTempPath();
		// File(parent, child) adds the separator itself, so here the configured temp path needs
		// none.
		FileUtil.move(new File(tempPath, fileName), new File(newFullName));
	}

}
