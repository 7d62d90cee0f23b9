/*
 * Ends the current login. Each GET hands the request and response to the LoginHandler singleton's
 * logout, and this servlet writes nothing itself; only doGet is overridden.
 */
package net.symevan.j2ee.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.symevan.j2ee.login.LoginHandler;

public class LogoutServlet extends HttpServlet
{

	// Initialize global variables
	public void init() throws ServletException
	{
	}

	// Process the HTTP Get request
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException
	{
		LoginHandler.getInstance().logout(request, response);
	}

}
