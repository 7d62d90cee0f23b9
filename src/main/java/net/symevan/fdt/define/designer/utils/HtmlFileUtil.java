/*
 * Resolves paths against the class root found through the context class loader, or against the
 * directory two levels above that root.
 */
package net.symevan.fdt.define.designer.utils;

import java.io.File;
import java.net.URISyntaxException;

/**
 * 取应用目录下的绝对路径。返回值以 URL 路径的形式多一个开头的 "/"（如 "/C:/..."），调用者用 substring(1) 去掉它。
 */
public class HtmlFileUtil {

	/** 类的根目录，即当前线程的类加载器的第一个目录 WEB-INF/classes */
	private static File getClassRoot() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) loader = HtmlFileUtil.class.getClassLoader();
		try {
			// getResource("") gives the first class path directory as a URL; converting it through
			// a URI decodes escapes such as %20.
			return new File(loader.getResource("").toURI());
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 相对类根目录的路径 */
	public static String getAbsolutePath(String path) {
		return "/" + new File(getClassRoot(), path).getAbsolutePath();
	}

	/** 相对应用根目录（WEB-INF 所在目录）的路径 */
	public static String getSrcTemplateAbsolutePath(String path) {
		// Two parents up from WEB-INF/classes is the application root.
		return "/" + new File(getClassRoot().getParentFile().getParentFile(), path).getAbsolutePath();
	}
}
