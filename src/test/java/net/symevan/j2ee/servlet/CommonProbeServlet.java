/*
 * Test subclass of CommonServletBase that holds two requests inside the servlet at once. op=wait
 * signals WAITING, then waits up to five seconds for another request to count NEXT down, then
 * reports an error; any other request releases it and shows its parameters.
 */
package net.symevan.j2ee.servlet;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 测试用的 CommonServletBase 子类: op=wait 等下一个请求进来后报错, 否则显示请求参数 */
public class CommonProbeServlet extends CommonServletBase {
	/**
	 * Both latches start at one and are never reset, so the handshake works once per class load.
	 */
	static final CountDownLatch WAITING = new CountDownLatch(1), NEXT = new CountDownLatch(1);

	protected void process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if ("wait".equals(request.getParameter("op"))) {
			WAITING.countDown();
			try {
				NEXT.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new ServletException(e);
			}
			handleError(new IllegalStateException("waited"));
		} else {
			NEXT.countDown();
			showRequestParas(request, response);
		}
	}
}
