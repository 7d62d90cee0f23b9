/*
 * Loads classes and resources through the current thread's context class loader, or through this
 * class's own loader when the thread has none.
 */
package net.symevan.common.util;

import java.io.InputStream;

/**
 * 经当前线程的类加载器加载类和资源
 */
public class ClassUtility {

	private static ClassLoader getClassLoader() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return loader == null ? ClassUtility.class.getClassLoader() : loader;
	}

	public static Class loadClass(String className) throws ClassNotFoundException {
		// The class is initialised as it loads, so its static blocks run here.
		return Class.forName(className, true, getClassLoader());
	}

	/** 读资源的流，找不到时为 null */
	public static InputStream loadResource(String name) {
		return getClassLoader().getResourceAsStream(name);
	}
}
