/*
 * Logs a user in, then redirects. If LoginHandler gives no target, the request's redirectTo
 * parameter is used when it passes the check below, and otherwise "/". A LoginException renders
 * its own failure output.
 */
package net.symevan.j2ee.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.symevan.j2ee.login.LoginException;
import net.symevan.j2ee.login.LoginHandler;

public class LoginServlet extends HttpServlet
{

	// Process the HTTP Get request (缺省登录页面的表单)
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException
	{
		try
		{
			String redirectTo = LoginHandler.getInstance().login(request);
			if (redirectTo == null)
			{
				redirectTo = request.getParameter("redirectTo");
				// 请求给出的地址只能是本站内的地址(以单个"/"开头)
				if (redirectTo != null && (!redirectTo.startsWith("/") || redirectTo.startsWith("//") || redirectTo.startsWith("/\\")))
					redirectTo = null;
			}
			response.sendRedirect(redirectTo == null ? "/" : redirectTo);
		} catch (LoginException e)
		{
			// 显示登录失败的信息
			e.init(request, response);
			// Any failure while showing the message becomes a ServletException for the container.
			try
			{
				e.show();
			} catch (Exception ex)
			{
				throw new ServletException(ex);
			}
		}
	}

	// Process the HTTP Post request
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException
	{
		// POST logs in exactly as GET does.
		doGet(request, response);
	}

}
