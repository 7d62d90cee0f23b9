package net.symevan.j2ee.util;

import static net.symevan.j2ee.dao.DAOTestSupport.*;
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.symevan.j2ee.dao.DAOFactory;
import net.symevan.j2ee.dao.test.dao.TestBlobDAO;
import net.symevan.j2ee.vo.ValueObject;

import org.junit.Test;

public class PageScrollUtilTest {

	/** A request (and its session) over maps, enough for SystemUtil. */
	private static Object request(Class type, Map<String, String> params, Map<String, Object> attrs) {
		return Proxy.newProxyInstance(PageScrollUtilTest.class.getClassLoader(), new Class[] { type }, (p, m, a) -> {
			switch (m.getName()) {
			case "getParameter": return params.get(a[0]);
			case "getParameterValues": return new String[] { params.get(a[0]) };
			case "getParameterNames": return Collections.enumeration(params.keySet());
			case "getRequestURI": return "/servlet/list";
			case "getAttribute": return attrs.get(a[0]);
			case "setAttribute": return attrs.put((String) a[0], a[1]);
			case "getSession": return request(HttpSession.class, params, attrs);
			default: throw new UnsupportedOperationException(m.getName());
			}
		});
	}

	private DAOFactory factory;
	private ValueObject vo;

	private List listPage() throws Exception {
		vo = new ValueObject();
		return factory.find();
	}

	/** Inside the configured method a find returns one page and PageScrollUtil gives the counts and URLs. */
	@Test
	public void pageOfAFind() throws Exception {
		Connection c = db("d4");
		for (int i = 1; i <= 7; i++)
			comp(c, "n" + i, "x");
		TestBlobDAO example = new TestBlobDAO();
		example.addOrderBy("com_id", true);
		factory = new DAOFactory(c, example);
		Map<String, String> params = new LinkedHashMap<>();
		params.put("q", "a");
		params.put("_page_num", "2");
		params.put("_rowcount_per_page", "3");
		params.put("_pagescroll_methods", "PageScrollUtilTest.listPage");
		SystemUtil.processPageScrollParas((HttpServletRequest) request(HttpServletRequest.class, params, new HashMap<>()), null);

		List page = listPage();
		assertEquals(3, page.size());
		assertEquals("4", ((TestBlobDAO) page.get(0)).getCom_id());
		assertEquals("6", ((TestBlobDAO) page.get(2)).getCom_id());
		assertEquals(7, PageScrollUtil.getRowCount());
		assertEquals(3, PageScrollUtil.getPageCount());
		assertEquals(2, PageScrollUtil.getPageNum());
		String url = "/servlet/list?q=a&_page_num=";
		assertEquals(url + 1, PageScrollUtil.getFirstPageUrl());
		assertEquals(url + 1, PageScrollUtil.getPriorPageUrl());
		assertEquals(url + 3, PageScrollUtil.getNextPageUrl());
		assertEquals(url + 3, PageScrollUtil.getLastPageUrl());
		assertEquals(url + 2, PageScrollUtil.getPageUrl(2));
		assertEquals(2, vo.getPageScrollParas().getPageNum());
		assertEquals(3, vo.getPageScrollParas().getRowCountPerPage());

		assertEquals(7, factory.find().size());
	}
}
