package net.symevan.lmgr;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.*;
import java.security.*;
import java.util.Base64;

import net.symevan.j2ee.util.ConfigurationUtil;
import net.symevan.j2ee.util.Globals;
import net.symevan.j2ee.util.SystemUtil;

import org.junit.Test;

/** 许可证被拒绝的各种情况; 测试自己的密钥签名的许可证通不过代码内置的公钥 */
public class LicenseManagerTest {

	static String xml(int id, String expires, String signature) {
		return "<license><licenseID>" + id + "</licenseID><product>PMis Enterprise</product><version>9.9</version>"
				+ "<licenseType>Commercial</licenseType><name>n</name><company>c</company><numCopies>1</numCopies>"
				+ "<expiresDate>" + expires + "</expiresDate><signature>" + signature + "</signature></license>";
	}

	static void refused(Path file, String content, String message) throws Exception {
		if (content == null)
			Files.deleteIfExists(file);
		else
			Files.write(file, Base64.getMimeEncoder().encode(content.getBytes("UTF-8")));
		LicenseManager.reloadLicense();
		try {
			SystemUtil.validateLicense();
			fail(message);
		} catch (LicenseException e) {
			assertEquals(message, e.getMessage());
		}
		LicenseManager.reloadLicense();
		try {
			LicenseManager.validateLicense("PMis Basic", "1.0");
			fail(message);
		} catch (LicenseException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void refusals() throws Exception {
		File home = Files.createTempDirectory("usmHome").toFile();
		Globals.usmHome = home.getPath();
		Path config = new File(home, ConfigurationUtil.CONFIGURATION_FILE).toPath();
		Files.createDirectories(config.getParent());
		Files.copy(Paths.get("src/main/webapp/WEB-INF/jsf-config.xml"), config);
		ConfigurationUtil.init();
		Path lic = Paths.get(ConfigurationUtil.getInstance().getLicensePath());
		assertTrue(lic.startsWith(home.toPath()));
		Files.createDirectories(lic.getParent());

		refused(lic, null, "The license file could not be found.");
		refused(lic, "<license><licenseID>2</licenseID>", "Your license file is corrupt.");
		refused(lic, xml(1, "", "00"), "Your license file is out of date and is no longer valid. Please use a new license file");
		refused(lic, xml(2, "2001/01/01", "00"), "Your license expired).");

		KeyPairGenerator gen = KeyPairGenerator.getInstance("DSA");
		gen.initialize(1024);
		Signature sig = Signature.getInstance("DSA");
		sig.initSign(gen.generateKeyPair().getPrivate());
		sig.update(License.fromXML(xml(2, "", "")).getFingerprint());
		StringBuilder hex = new StringBuilder();
		for (byte b : sig.sign())
			hex.append(String.format("%02x", b));
		refused(lic, xml(2, "", hex.toString()), "Your license file does not appear to be valid).");
	}
}
