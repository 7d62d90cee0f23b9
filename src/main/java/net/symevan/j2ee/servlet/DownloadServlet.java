/*
 * Serves a stored file as a download. performTask reads the url and fileName request parameters,
 * turns url into a file path, and refuses any path outside its base directory. It then hands the
 * path and name to DownloadResponse. Any failure is wrapped in a ServletException, which
 * ServletBase.doGet or doPost passes to handleError.
 */
package net.symevan.j2ee.servlet;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.symevan.j2ee.servlet.download.DownloadResponse;
import net.symevan.j2ee.util.ConfigurationUtil;

/**
 * <p>
 * 文件下载
 * </p>
 */
public class DownloadServlet extends ServletBase
{
	public DownloadServlet()
	{
		super();
	}

	/**
	 * Process the HTTP request.
	 */
	public void performTask(HttpServletRequest request,
			HttpServletResponse response) throws ServletException
	{
		try
		{
			String url = request.getParameter("url");
			String fileName = request.getParameter("fileName");

			String fullUrl = "";
			// A url starting with "/" is relative to the web application root and is mapped
			// through getRealPath. Any other url is joined to the upload base, e.g. base
			// "/data/up" plus "a/b.txt" gives "/data/up/a/b.txt".
			if (url.indexOf("/") == 0)
			{
				fullUrl = url;
			} else
			{
				String fileBaseUrl = ConfigurationUtil.getInstance()
						.getUploadFileBaseUrl();
				if (!fileBaseUrl.endsWith("/"))
				{
					fileBaseUrl += "/";
				}
				fullUrl = fileBaseUrl + url;
			}
			String fullPath = url.indexOf("/") == 0 ? getServletConfig().getServletContext()
					.getRealPath(fullUrl) : fullUrl;
			// 文件必须在其基准目录(应用根目录或下载文件基准路径)之内
			String basePath = new File(url.indexOf("/") == 0 ? getServletConfig().getServletContext().getRealPath("/")
					: ConfigurationUtil.getInstance().getUploadFileBaseUrl()).getCanonicalPath() + File.separator;
			// Canonical paths collapse "..", so "../x" rising above the base fails this prefix
			// test. The appended separator keeps a sibling such as "/data/upload2" from matching
			// the base "/data/up".
			if (!new File(fullPath).getCanonicalPath().startsWith(basePath))
				throw new IOException("无权读取指定文件！");
			DownloadResponse downloadRS = new DownloadResponse(response);
			downloadRS.downloadFile(fullPath, fileName);
		} catch (Exception e)
		{
			throw new ServletException(e);
		}
	}
}
