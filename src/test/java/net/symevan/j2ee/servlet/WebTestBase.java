package net.symevan.j2ee.servlet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;

/** 在 127.0.0.1 的随机端口上用项目自己的 web.xml 启动 Jetty, 主目录为临时目录 */
public abstract class WebTestBase {
	protected static Server server;
	protected static File home;
	protected static String base;
	protected String cookie;

	/** config 不为空时预先写入主目录下的 jsf-config.xml */
	protected static void start(String config) throws Exception {
		home = Files.createTempDirectory("usmhome").toFile();
		if (config != null) {
			new File(home, "config").mkdirs();
			Files.write(new File(home, "config/jsf-config.xml").toPath(), config.getBytes("UTF-8"));
		}
		System.setProperty("net.symevan.home", home.getPath());
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		// JSP(apache-jsp)由 AnnotationConfiguration 启动
		Configuration.ClassList.setServerDefault(server).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
				"org.eclipse.jetty.annotations.AnnotationConfiguration");
		WebAppContext ctx = new WebAppContext("src/main/webapp", "/");
		ctx.setParentLoaderPriority(true);
		ctx.addServlet(ProbeServlet.class, "/probe");
		ServletHolder bad = ctx.addServlet(MainServlet.class, "/bad/servlet/*");
		bad.setInitParameter("filter.bad.class", "no.such.BadFilter");
		bad.setInitParameter("filter.off.class", "no.such.OffFilter");
		bad.setInitParameter("filter.off.enable", "false");
		ServletHolder two = ctx.addServlet(MainServlet.class, "/two/servlet/*");
		two.setInitParameter("filter.test2.class", "net.symevan.j2ee.servlet.filter.TestFilter2");
		two.setInitParameter("filter.test2.parameter.className", "x");
		ctx.addServlet(TestServlet.class, "/two/test");
		ctx.addServlet(CommonProbeServlet.class, "/common");
		server.setHandler(ctx);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	protected HttpURLConnection open(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setInstanceFollowRedirects(false);
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		return c;
	}

	/** 读应答正文(按应答的字符集), 并记下会话 cookie */
	protected String read(HttpURLConnection c) throws Exception {
		InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;)
			buf.write(b);
		String setCookie = c.getHeaderField("Set-Cookie");
		if (setCookie != null)
			cookie = setCookie.split(";")[0];
		String type = c.getContentType();
		return buf.toString(type != null && type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8) : "UTF-8");
	}

	protected String get(String path) throws Exception {
		return read(open(path));
	}
}
