/*
 * Compiles the .java files found directly in one directory, without subdirectories, using the
 * system Java compiler, and writes the classes to an output directory. The classpath is the
 * running JVM's class path, then the output directory, then each entry of the library directory.
 */
package net.symevan.common.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;

import javax.tools.JavaCompiler;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * 用 JDK 的编译器编译一个目录下的 java 源文件
 */
public class CompileJava {

	/**
	 * @param srcDir 源文件目录
	 * @param destDir class 文件的输出目录
	 * @param libPath jar 包目录，连同当前的 classpath 和 destDir 作为编译的 classpath
	 */
	public static void compile(String srcDir, String destDir, String libPath) throws IOException {
		StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
		cp.append(File.pathSeparator).append(destDir);
		File[] jars = new File(libPath).listFiles();
		// A missing libPath makes listFiles return null, and then no library entries are added.
		for (int i = 0; jars != null && i < jars.length; i++) {
			cp.append(File.pathSeparator).append(jars[i].getPath());
		}
		File[] files = new File(srcDir).listFiles(new FileFilter() {
			public boolean accept(File f) {
				return f.getName().endsWith(".java");
			}
		});
		// getSystemJavaCompiler returns null on a runtime that has no compiler.
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		StandardJavaFileManager fm = javac.getStandardFileManager(null, null, null);
		boolean ok = javac.getTask(null, fm, null, Arrays.asList("-d", destDir, "-classpath", cp.toString()), null,
				fm.getJavaFileObjects(files)).call();
		fm.close();
		// No diagnostic listener is set, so errors go to standard error, and a failed compile is
		// reported only as this IOException.
		if (!ok) throw new IOException("编译 " + srcDir + " 失败");
	}
}
