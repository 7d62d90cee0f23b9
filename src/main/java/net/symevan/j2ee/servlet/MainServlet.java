/*
 * Routes requests whose URI contains "/servlet/" to the servlet named after that segment. At
 * startup, init settles a home directory, copies default configuration files there and creates
 * working directories. Each GET or POST goes through process, which runs the request's FilterChain
 * with this servlet added as a filter. Its doFilter strips the context path and the "/servlet"
 * segment, then forwards to what remains. A FilterException from the chain is shown to the user
 * through its own init and show.
 */
package net.symevan.j2ee.servlet;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.symevan.j2ee.servlet.filter.Filter;
import net.symevan.j2ee.servlet.filter.FilterChain;
import net.symevan.j2ee.servlet.filter.FilterConfig;
import net.symevan.j2ee.servlet.filter.FilterException;
import net.symevan.j2ee.util.ConfigurationUtil;
import net.symevan.j2ee.util.FileUtil;
import net.symevan.j2ee.util.Globals;
import net.symevan.j2ee.util.SystemUtil;

public class MainServlet extends HttpServlet implements Filter
{
	// The content type of the response
	private static final String CONTENT_TYPE = "text/html; charset=GBK";

	public MainServlet()
	{
		super();
	}

	// Handle - Get|Post请求外观 ---------------------------------------------------

	/**
	 * Process the HTTP Get request
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException
	{
		process(request, response);
	}

	/**
	 * Process the HTTP Post request
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException
	{
		process(request, response);
	}

	/**
	 * 综合处理请求
	 */
	protected void process(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException
	{
		// The GBK content type is set before any filter runs, so it covers whatever the filters or
		// the forwarded target write unless they reset it.
		response.setContentType(CONTENT_TYPE);
		// Only FilterException is handled here, because it can render itself: it gets the request
		// and response through init before show. If rendering fails, the cause is rethrown as a
		// ServletException.
		try
		{
			// 取得过滤器链
			FilterChain chain = FilterChain.getFilterChain(this, request);
			// 添加Cross Utility（过滤器）
			chain.addFilter(this);
			// 执行过滤
			chain.doFilter(request, response);
		} catch (FilterException fe)
		{
			try
			{
				fe.init(request, response);
				fe.show();

			} catch (Exception e)
			{
				e.fillInStackTrace();
				throw new ServletException(e);
			}

		}
	}

	// Filter实现 -----------------------------------------------------------------

	/**
	 * @param request
	 *            请求
	 * @param response
	 *            响应
	 * @param filterChain
	 *            过滤器链
	 * @exception FilterException
	 *                异常
	 */
	public void doFilter(HttpServletRequest request,
			HttpServletResponse response, FilterChain filterChain)
			throws FilterException
	{
		// 截取Servlet名称
		String objServletUrl = request.getRequestURI();
		String contextPath = request.getContextPath();
		// 先找 servlet/, 因为有可能应用名ServletContext后面包含servlet字样的字符串,比如 /oa/servletTest/servlet/blah
		int index = objServletUrl.lastIndexOf("/servlet/");
		// 获取其中的目标目录
		int index1 = contextPath.length();
		// Example: context "/oa" and URI "/oa/servletTest/servlet/blah" give index 15 and index1
		// 3. That yields "/servletTest", and substring(index + 8) adds "/blah", keeping its
		// leading slash.
		String s = objServletUrl.substring(index1, index);
		// 获取中间的servlet
		s += objServletUrl.substring(index + 8, objServletUrl.length());

		objServletUrl = s;
		// 分派请求
		try
		{
			/* 保存当前URL */
			SystemUtil.saveCurUrl(request);
			// The target path is resolved by the request dispatcher. Any failure, including one
			// from SystemUtil.saveCurUrl, becomes a FilterException, which process then displays.
			request.getRequestDispatcher(objServletUrl).forward(request,
					response);
		} catch (Exception e)
		{
			e.fillInStackTrace();
			throw new FilterException(e);
		}
	}

	/**
	 * 初始化
	 */
	public void init(FilterConfig filterconfig)
	{

	}

	/**
	 * @see javax.servlet.GenericServlet#init()
	 */
	public void init() throws ServletException
	{
		super.init();
		String home;
		try
		{
			// The home directory comes from the system property "net.symevan.home", then the
			// context parameter "usmHome", and otherwise "/usmHome". An empty value counts as
			// missing at each step.
			home = System.getProperty("net.symevan.home");
			if ((home == null) || home.equals(""))
			{
				// 从web.xml的上下文参数中取
				home = this.getServletContext().getInitParameter("usmHome");
			}

			if ((home == null) || home.equals(""))
			{
				home = "/usmHome";
			}

			// The canonical home path is stored in Globals, and both configuration files below are
			// placed relative to it.
			Globals.usmHome = new File(home).getCanonicalPath();
			{
				// 拷贝配置文件
				File jsfConfig = new File(Globals.usmHome + File.separator
						+ ConfigurationUtil.CONFIGURATION_FILE)
						.getCanonicalFile();
				// A default is copied from WEB-INF only when the file is missing, so files already
				// under the home directory are kept across restarts.
				if (!jsfConfig.exists())
					FileUtil.copy(this.getServletContext().getResourceAsStream(
							"/WEB-INF/jsf-config.xml"), jsfConfig);
				// 拷贝日志配置文件
				File logConfig = new File(Globals.usmHome + File.separator
						+ "config" + File.separator + "logcfg.xml")
						.getCanonicalFile();
				// Both copies happen before ConfigurationUtil.init(), whose instance then supplies
				// the directory paths created below.
				if (!logConfig.exists())
					FileUtil.copy(this.getServletContext().getResourceAsStream(
							"/WEB-INF/logcfg.xml"), logConfig);
			}

			// 初始化配置
			ConfigurationUtil.init();

			// 创建下载文件基准路径
			(new File(ConfigurationUtil.getInstance().getUploadFileBaseUrl()))
					.mkdirs();

			// 创建临时上传路径
			(new File(ConfigurationUtil.getInstance().getUploadTempPath()))
					.mkdirs();

			// 创建license文件所在目录
			File licFile = new File(ConfigurationUtil.getInstance()
					.getLicensePath());
			// Only the license file's parent directory is created, not the file itself.
			licFile.getParentFile().mkdirs();

		} catch (Exception ex)
		{
			// Any startup failure marks the servlet unavailable, carrying only the exception's
			// message.
			throw new UnavailableException(ex.getMessage());
		}
	}

}
