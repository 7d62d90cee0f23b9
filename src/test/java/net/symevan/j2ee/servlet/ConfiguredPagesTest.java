/*
 * Starts the test web app with a custom jsf-config that sends pages to the probe's page branch and
 * sets the login and logout URLs. The test checks that start-up writes the file unchanged and
 * creates folders under the {usmHome} paths. It also checks that login prompts, messages, the
 * login form action, stale tokens and logout follow these settings.
 */
package net.symevan.j2ee.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** 按主目录中已有的设置: 页面、登录和登出地址 */
public class ConfiguredPagesTest extends WebTestBase {

	/**
	 * {usmHome} resolves to the test home, which is why files, tmp and lic are expected there as
	 * folders.
	 */
	private static final String CONFIG = "<jsf-config>\n"
			+ "<loginHandler>net.symevan.j2ee.login.DefaultLoginHandler</loginHandler>\n"
			+ "<loginUrl>/servlet/signin</loginUrl><logoutUrl>/bye</logoutUrl>\n"
			+ "<commonPage>/probe?op=page</commonPage><loginPage>/probe?op=page</loginPage>\n"
			+ "<loginSuccessPage>/test</loginSuccessPage>\n"
			+ "<uploadFileBaseUrl>{usmHome}/files</uploadFileBaseUrl><uploadTempPath>{usmHome}/tmp</uploadTempPath>\n"
			+ "<licensePath>{usmHome}/lic/license.lic</licensePath><productVersion>1.0</productVersion>\n"
			+ "</jsf-config>\n";

	@BeforeClass
	public static void startServer() throws Exception {
		start(CONFIG);
	}

	@Test
	public void settingsNamePagesAndUrls() throws Exception {
		assertEquals(CONFIG, new String(Files.readAllBytes(new File(home, "config/jsf-config.xml").toPath()), "UTF-8"));
		for (String dir : new String[] { "files", "tmp", "lic" })
			assertTrue(dir, new File(home, dir).isDirectory());

		// The login prompt forwards to loginPage without a message, so page:null. Message type 40
		// forwards to commonPage with its description, while type 4 yields the test servlet's text
		// instead.
		assertEquals("page:null", get("/servlet/probe?op=login"));
		assertEquals("page:desc", get("/servlet/probe?op=msg&type=40"));
		assertEquals("sdfsdfsdf", get("/servlet/probe?op=msg&type=4"));
		assertTrue(get("/servlet/login?loginname=bob&password=x").contains("<form action='/servlet/signin'>"));
		get("/servlet/probe?op=form");
		assertEquals("page:不能重复提交", get("/servlet/probe?op=form&_j2ee_token_key=stale"));
		assertTrue(open("/servlet/logout").getHeaderField("Location").endsWith("/bye"));
	}
}
