/*
 * Drives the test web app through real HTTP requests from WebTestBase, with the default settings.
 * It covers start-up copying of settings and folders, the filter chain, built-in login and logout,
 * downloads, and multipart uploads. It also covers message pages, one-time tokens, filter logging,
 * SystemUtil URLs and thread attributes, redirect targets, and two overlapping requests in
 * CommonServletBase. Within a test, session state carries between requests: a login or a pushed
 * back URL is seen by the next request.
 */
package net.symevan.j2ee.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import net.symevan.j2ee.util.ConfigurationUtil;
import net.symevan.j2ee.util.FileUtil;
import net.symevan.j2ee.util.Globals;
import net.symevan.j2ee.util.SystemUtil;

import org.junit.BeforeClass;
import org.junit.Test;

/** 浏览器经 MainServlet 访问的各项功能 */
public class WebAppTest extends WebTestBase {

	/**
	 * No config text is passed, so start-up copies the default settings into the home, as the
	 * first test checks.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		start(null);
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void w1StartUpCopiesSettingsAndCreatesFolders() throws Exception {
		// The license path is built from the canonical home path with forward slashes. Default
		// settings leave commonPage and loginUrl unset, so the built-in pages are used.
		assertEquals(home.getCanonicalPath(), Globals.usmHome);
		assertTrue(read(new File(home, "config/jsf-config.xml")).contains("DefaultLoginHandler"));
		assertTrue(read(new File(home, "config/logcfg.xml")).contains("log4j:configuration"));
		for (String dir : new String[] { "upload", "upload/temp", "license" })
			assertTrue(dir, new File(home, dir).isDirectory());
		ConfigurationUtil config = ConfigurationUtil.getInstance();
		assertEquals(Globals.usmHome + "/license/license.lic", config.getLicensePath());
		assertEquals("net.symevan.j2ee.login.DefaultLoginHandler", config.getLoginHandlerClassName());
		assertNull(config.getCommonPage());
		assertNull(config.getLoginUrl());
	}

	@Test
	public void w2FilterChainForwardsAndShowsFailingFilter() throws Exception {
		String page = get("/servlet/probe?op=url");
		assertTrue(page, page.startsWith("/servlet/probe?op=url|"));
		// The /bad mapping names a filter class that cannot be found. The page names that class
		// and shows neither the test servlet's text nor OffFilter.
		page = get("/bad/servlet/test");
		assertTrue(page, page.contains("Filter config error,msg:no.such.BadFilter not found!"));
		assertFalse(page.contains("sdfsdfsdf") || page.contains("OffFilter"));
	}

	@Test
	public void w3TestServletPrintsItsText() throws Exception {
		assertEquals("sdfsdfsdf", get("/servlet/test"));
	}

	@Test
	public void w4LoginThroughBuiltInPage() throws Exception {
		String form = get("/servlet/probe?op=login");
		assertTrue(form, form.contains("<form action='/servlet/login'>") && form.contains("name=loginname"));
		// A wrong or missing password redisplays the built-in login form with an error; bob/bob
		// and ann/ann are accepted later.
		String page = get("/servlet/login?loginname=bob&password=bad");
		assertTrue(page, page.contains("用户名称或登录密码错误，请重试!") && page.contains("name=loginname"));
		assertTrue(get("/servlet/login?loginname=bob").contains("参数不正确，请重试!"));
		assertTrue(get("/servlet/login?loginname=&password=").contains("用户名称或登录密码错误"));
		assertTrue(get("/servlet/probe?op=login").contains("name=loginname"));
		// A successful login with redirectTo answers 302 to that path, and the next request in the
		// session sees the user.
		HttpURLConnection c = open("/servlet/login?loginname=bob&password=bob&redirectTo=/servlet/test");
		assertEquals(302, c.getResponseCode());
		assertTrue(c.getHeaderField("Location").endsWith("/servlet/test"));
		assertEquals("user=bob", get("/servlet/probe?op=login"));
	}

	@Test
	public void w5LogoutDropsUserAndRedirects() throws Exception {
		get("/servlet/login?loginname=ann&password=ann");
		assertEquals("user=ann", get("/servlet/probe?op=login"));
		HttpURLConnection c = open("/servlet/logout?redirectTo=/servlet/test");
		assertEquals(302, c.getResponseCode());
		assertTrue(c.getHeaderField("Location").endsWith("/servlet/test"));
		assertTrue(get("/servlet/probe?op=login").contains("name=loginname"));
		// Without redirectTo, logout sends the browser to the context root.
		assertEquals(base + "/", open("/servlet/logout").getHeaderField("Location"));
	}

	@Test
	public void w6DownloadGivesFileAsAttachment() throws Exception {
		// A relative url resolves under the home's upload folder, a leading slash serves a web-app
		// file instead, and fileName, when given, replaces the attachment name.
		File f = new File(home, "upload/docs/a.txt");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), "hello 下载".getBytes("UTF-8"));
		HttpURLConnection c = open("/servlet/download?url=docs/a.txt&fileName=b.txt");
		assertEquals("hello 下载", read(c));
		assertEquals("attachment; filename=b.txt", c.getHeaderField("Content-Disposition"));
		c = open("/servlet/download?url=/uwf/oa/error.jsp");
		assertEquals(read(new File("src/main/webapp/uwf/oa/error.jsp")), read(c));
		assertEquals("attachment; filename=error.jsp", c.getHeaderField("Content-Disposition"));
		// A missing file reaches the error page as a ServletException wrapping an IOException.
		String page = get("/servlet/download?url=docs/none.txt&fileName=x.txt");
		assertTrue(page, page.contains("Error: javax.servlet.ServletException: java.io.IOException: 指定文件不存在！"));
	}

	private String post(String type, byte[] body) throws Exception {
		HttpURLConnection c = open("/servlet/probe");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		c.getOutputStream().write(body);
		return read(c);
	}

	/**
	 * Builds one part for boundary BB; a file name adds a filename attribute and a text/plain
	 * type.
	 */
	private static String part(String name, String file, String content) {
		return "--BB\r\nContent-Disposition: form-data; name=\"" + name + "\""
				+ (file == null ? "\r\n\r\n" : "; filename=\"" + file + "\"\r\nContent-Type: text/plain\r\n\r\n") + content + "\r\n";
	}

	@Test
	public void w7UploadSavesAndMovesFiles() throws Exception {
		String temp = ConfigurationUtil.getInstance().getUploadTempPath() + File.separator;
		File to = new File(home, "moved/x.txt");
		// Both files end in a.txt, so the second is saved as a(1).txt. The Windows-style client
		// path keeps only its last segment for the saved name. Moving the first file away leaves
		// temp/a.txt absent.
		String body = part("op", null, "upload") + part("note", null, "two\r\nlines") + part("f", "C:\\docs\\a.txt", "one\r\ntwo")
				+ part("f", "a.txt", "three") + part("g", "", "") + part("to", null, to.getPath()) + "--BB--\r\n";
		String[] lines = post("multipart/form-data; boundary=BB", body.getBytes("UTF-8")).split("\r?\n");
		assertEquals("a.txt|C:\\docs\\a.txt|" + temp + "a.txt", lines[0]);
		assertEquals("[" + temp + "a.txt, " + temp + "a(1).txt]|[C:\\docs\\a.txt, a.txt]", lines[1]);
		// The client full name is just the temp folder joined to the client path. The note's line
		// break splits the output, so its second line arrives as lines[3].
		assertEquals(temp + "C:\\docs\\a.txt|two", lines[2]);
		assertEquals("lines", lines[3]);
		assertEquals("one\r\ntwo", read(to));
		assertEquals("three", read(new File(temp + "a(1).txt")));
		assertFalse(new File(temp + "a.txt").exists());

		// A body of 5 MiB plus one byte is rejected with RequestSizeOverFlowException.
		byte[] big = new byte[5 * 1024 * 1024 + 1];
		String page = post("multipart/form-data; boundary=BB", big);
		assertTrue(page, page.contains("RequestSizeOverFlowException: Request Object Too Huge To Tolerate!"));
		page = post("application/x-www-form-urlencoded", "op=upload".getBytes("UTF-8"));
		assertTrue(page, page.contains("ClassCastException"));
	}

	@Test
	public void w8MessagesShowBuiltInPagesAndErrorPage() throws Exception {
		// Expected pages by message type: -1, 99 and 10 to 40 give a Back link, 1, 2 and 5 the
		// login form, and 3 and 4 a plain body. Types 50 to 80 each have their own page, and every
		// page must show the description.
		Object[][] pages = { { -1, "Back</a>" }, { 99, "Back</a>" }, { 10, "Back</a>" }, { 20, "Back</a>" }, { 30, "Back</a>" },
				{ 40, "Back</a>" }, { 1, "name=loginname" }, { 2, "name=loginname" }, { 5, "name=loginname" },
				{ 3, "<p>desc</p>\n</body>" }, { 4, "<p>desc</p>\n</body>" }, { 50, "<head>name</head>" },
				{ 60, "重试一次" }, { 70, "<a href=\"/\">desc</a>" }, { 80, "You have not enough right" } };
		for (Object[] p : pages) {
			String page = get("/servlet/probe?op=msg&type=" + p[0]);
			assertTrue(p[0] + ": " + page, page.contains((String) p[1]) && page.contains("desc"));
		}
		String page = get("/servlet/probe?op=fail");
		assertTrue(page, page.contains("Error: java.lang.IllegalStateException: probe failure"));
	}

	@Test
	public void w9TokenAcceptedOnce() throws Exception {
		String form = get("/servlet/probe?op=form");
		// The token is cut from just after the first value=' up to the last quote in the form.
		String token = form.substring(form.indexOf("value='") + 7, form.lastIndexOf("'"));
		String next = get("/servlet/probe?op=form&_j2ee_token_key=" + token);
		// A valid token is accepted once and replaced by a new one; resubmitting the old one gets
		// the duplicate-submission message.
		assertTrue(next, next.contains("name='_j2ee_token_key'") && !next.contains(token));
		assertTrue(get("/servlet/probe?op=form&_j2ee_token_key=" + token).contains("不能重复提交"));
	}

	@Test
	public void w10TestFiltersPrintAroundTheChain() throws Exception {
		// The filters print to System.out, so it is swapped for a buffer and always restored in
		// finally.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		String log = "";
		try {
			assertEquals("sdfsdfsdf", get("/servlet/test"));
			// forward 关闭应答后过滤器才打印 "debug 2"
			for (int i = 0; i < 100 && !(after(log = out.toString(), "1") && after(log, "2")); i++)
				Thread.sleep(20);
		} finally {
			System.setOut(old);
		}
		// The polling above allows up to 100 rounds of 20 ms, about two seconds, for debug 2 lines
		// to appear.
		assertTrue(log, log.contains("in testFilter1 debug 1") && after(log, "1") && after(log, "2"));
		// testFilter2 also prints the name and value of its init parameter.
		assertTrue(log, log.contains("in testFilter2 debug 1\ninit para name is:greeting\ninit para value is:hello"));
	}

	/**
	 * True when the last debug 2 line comes after the last debug 1 line of that filter; if debug 2
	 * is missing, lastIndexOf gives -1 and the result is false.
	 */
	private static boolean after(String log, String filter) {
		return log.lastIndexOf("in testFilter" + filter + " debug 1") < log.lastIndexOf("in testFilter" + filter + " debug 2");
	}

	@Test
	public void w11SystemUtilUrlsBackStackAndThreadAttributes() throws Exception {
		// _page_num and _rowcount_per_page stay in the current URL but are dropped from the URL
		// without scroll parameters; the other parameters survive.
		String[] r = get("/servlet/probe?op=url&a=1&_page_num=2&_rowcount_per_page=3").split("\\|");
		assertTrue(r[0], r[0].startsWith("/servlet/probe?") && r[0].contains("_page_num=2") && r[0].contains("_rowcount_per_page=3"));
		assertTrue(r[1], r[1].startsWith("/servlet/probe?") && r[1].contains("a=1") && r[1].contains("op=url"));
		assertFalse(r[1], r[1].contains("_page_num") || r[1].contains("_rowcount"));
		// Each url request pushes its URL, so the stack grows in request order: first [r0], then
		// [r0, /servlet/probe?op=url].
		assertEquals("[" + r[0] + "]", r[2]);
		String[] r2 = get("/servlet/probe?op=url").split("\\|");
		assertEquals("[" + r[0] + ", /servlet/probe?op=url]", r2[2]);

		// Thread attributes are per thread: a new thread sees null, remove returns the stored
		// value, and removing all clears every key.
		SystemUtil.setCurThreadAttribute("k", "v");
		final Object[] other = new Object[1];
		Thread t = new Thread() {
			public void run() {
				other[0] = SystemUtil.getCurThreadAttribute("k");
			}
		};
		t.start();
		t.join();
		assertNull(other[0]);
		assertEquals("v", SystemUtil.removeCurThreadAttribute("k"));
		SystemUtil.setCurThreadAttribute("k", "v");
		SystemUtil.removeCurThreadAllAttribute();
		assertNull(SystemUtil.getCurThreadAttribute("k"));
	}

	@Test
	public void w12RedirectsDownloadAndFilterKeys() throws Exception {
		// A redirectTo naming another host is not followed; both login and logout send the browser
		// to the context root instead.
		assertEquals(base + "/", open("/servlet/login?loginname=ann&password=ann&redirectTo=http://example.com/").getHeaderField("Location"));
		assertEquals(base + "/", open("/servlet/logout?redirectTo=http://example.com/").getHeaderField("Location"));
		String to = open("/servlet/probe?op=redirect&v=a+b%26c").getHeaderField("Location");
		assertTrue(to, to.contains("v=a+b%26c"));
		Files.write(new File(home, "other.txt").toPath(), "other".getBytes("UTF-8"));
		// A url that climbs out of the upload folder with .. is refused, even though the file
		// exists in the home.
		String page = get("/servlet/download?url=../other.txt");
		assertTrue(page, page.contains("无权读取指定文件！"));
		// The second filter mapping, /two, still reaches the test servlet.
		assertEquals("sdfsdfsdf", get("/two/servlet/test"));
	}

	@Test
	public void w13CommonServletShowsParametersAndErrorsOfItsOwnRequest() throws Exception {
		// One thread parks in op=wait while the main thread sends a second request, so both
		// requests are inside the common servlet at once. Each must get its own output: the
		// escaped parameter for one, the waited error for the other.
		final String[] waited = new String[1];
		Thread t = new Thread() {
			public void run() {
				try {
					waited[0] = get("/common?op=wait");
				} catch (Exception e) {
					waited[0] = e.toString();
				}
			}
		};
		t.start();
		// Waiting on WAITING ensures the first request is blocked before the second starts; the
		// second counts NEXT down and releases it.
		CommonProbeServlet.WAITING.await(5, TimeUnit.SECONDS);
		String page = get("/common?a=%3Cb%3E");
		t.join();
		// The parameter value <b> must be shown HTML-escaped.
		assertTrue(page, page.contains("paraValue=&lt;b&gt;"));
		assertTrue(waited[0], waited[0].contains("IllegalStateException: waited"));
	}

	@Test
	public void w8ExceptionWithMessageAndCauseShownOnce() throws Exception {
		String page = get("/servlet/probe?op=showErr");
		// The page starts with the message name, then the cause, and ends with a Back link.
		assertTrue(page, page.startsWith("<html>\n<body>\nname\n<p>java.lang.IllegalStateException: cause") && page.contains("Back</a>"));
	}

	@Test
	public void w1CopyToBareFileName() throws Exception {
		// A bare relative name has no parent folder, so copy must work when getParentFile is null.
		// The nano time keeps runs apart, and finally removes the file.
		File bare = new File("copied-" + System.nanoTime() + ".txt");
		try {
			FileUtil.copy(new ByteArrayInputStream("abc".getBytes("UTF-8")), bare);
			assertEquals("abc", read(bare));
		} finally {
			bare.delete();
		}
	}
}
