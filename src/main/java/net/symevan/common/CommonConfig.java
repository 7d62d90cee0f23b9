/*
 * Static access to commonconfig.properties, which is loaded from the class loader on first use and
 * then cached. A missing or unreadable file raises RuntimeException.
 */
package net.symevan.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 公共配置:读取 classpath 中的 commonconfig.properties
 */
public class CommonConfig {

	public static final String CONFIG_FILENAME = "commonconfig.properties";

	private static Properties props;

	private static synchronized Properties getProps() {
		if (props == null) {
			Properties p = new Properties();
			try (InputStream in = CommonConfig.class.getClassLoader().getResourceAsStream(CONFIG_FILENAME)) {
				if (in == null)
					throw new IOException(CONFIG_FILENAME + " not found");
				p.load(in);
			} catch (IOException e) {
				throw new RuntimeException("Fail to load " + CONFIG_FILENAME, e);
			}
			// Assigned only after a successful load, so a failed attempt leaves props null and the
			// next call tries again.
			props = p;
		}
		return props;
	}

	/**
	 * 取配置值,未配置时返回 null
	 */
	public static String getValue(String key) {
		return getProps().getProperty(key);
	}

	/**
	 * 取逗号分隔的多个配置值,未配置时返回空数组
	 */
	public static String[] getValues(String key) {
		String value = getValue(key);
		if (value == null || value.trim().length() == 0) {
			return new String[0];
		}
		// Splits on commas and trims around each one: " a , b ,c " gives [a, b, c], while a,,b
		// keeps an empty middle item.
		return value.trim().split("\\s*,\\s*");
	}
}
