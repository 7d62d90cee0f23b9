package net.symevan.j2ee.servlet;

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
			DownloadResponse downloadRS = new DownloadResponse(response);
			downloadRS.downloadFile(fullPath, fileName);
		} catch (Exception e)
		{
			throw new ServletException(e);
		}
	}
}
