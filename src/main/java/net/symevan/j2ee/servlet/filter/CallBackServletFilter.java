package net.symevan.j2ee.servlet.filter;

import javax.servlet.Servlet;

/**
 *
 *
 * 当你需要回调http servlet的某些方法和经过http
 * servlet上下文来access其他资源，就需要实现此接口。
 * j2ee servlet行体系进行filter即filterchain的
 * 时候会自动调用实现此接口的filter的setServlet方法来
 * 设置servlet，当我们例用filter时会从中传递过来的servlet
 * 看看被注入context.
 *
 *
 */
public interface CallBackServletFilter
    extends Filter{

	/**
	 * FilterChain calls this before init, and again when a carried-over sendToNext filter is used
	 * by a later servlet.
	 */
	public abstract void setServlet(Servlet servlet);
}
