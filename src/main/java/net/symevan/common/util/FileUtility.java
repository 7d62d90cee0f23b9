/*
 * Small helpers for file paths and file copying.
 */
package net.symevan.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 文件工具
 */
public class FileUtility {

	/** 文件路径所在的目录，即最后一个分隔符之前的部分 */
	public static String getPath(String path, char separatorChar) {
		int i = path.lastIndexOf(separatorChar);
		// getPath("a/b/c.txt", '/') gives a/b; a path with no separator gives an empty string.
		return i < 0 ? "" : path.substring(0, i);
	}

	/** 拷贝文件，覆盖已有的目标文件 */
	public static void copyFile(File src, File dest) throws IOException {
		Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
