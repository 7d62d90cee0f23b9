/*
 * Turns a package name into a directory path string.
 */
package net.symevan.worklist.list.build;

import java.io.File;

import net.symevan.fdt.define.designer.utils.HtmlFileUtil;

/**
 * 包名与目录的转换
 */
public class PathUtils {

	/** 包生成的源文件所在的目录（类根目录下包的目录），以分隔符结尾 */
	public static String package2Path(String packageName) {
		// Dots become the platform separator before HtmlFileUtil resolves the path; the first
		// character of its result is dropped and a separator is appended.
		return HtmlFileUtil.getAbsolutePath(packageName.replace('.', File.separatorChar)).substring(1) + File.separator;
	}
}
