/*
 * Converts dash- or underscore-separated names into Java-style identifiers and getter or setter
 * names, and replaces every occurrence of a substring. All methods are static and keep no state.
 */
package net.symevan.common.dbutil;

import java.util.StringTokenizer;

public class StringUtil {
	/**
	 * Splits on '-' and '_' and upper-cases each part's first letter, leaving the rest as is. For
	 * example, "a_my_test" gives "AMyTest", or "aMyTest" when firstCharUpperCase is false.
	 */
	public static final String formatJavaName(String name, boolean firstCharUpperCase) {
		if ((name != null) && (name.length() > 0)) {
			StringTokenizer tokenizer = new StringTokenizer(name, "-_");

			StringBuffer tmp = new StringBuffer();

			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				tmp.append(Character.toUpperCase(token.charAt(0))).append(token.substring(1));
			}

			if (!firstCharUpperCase) {
				String ch = String.valueOf(Character.toLowerCase(tmp.charAt(0)));
				tmp.replace(0, 1, ch);
			}

			return tmp.toString();
		}
		return name;
	}

	/**
	 * "a_my_test" gives "getAMyTest".
	 */
	public static final String getGetMethodName(String name) {
		return new StringBuilder().append("get").append(formatJavaName(name, true)).toString();
	}

	public static final String getSetMethodName(String name) {
		return new StringBuilder().append("set").append(formatJavaName(name, true)).toString();
	}

	public static final String formatJavaName(String name) {
		return formatJavaName(name, false);
	}

	public static String replace(String src, String mod, String str) {
		if ((src == null) || (src.length() == 0)) {
			return src;
		}
		if ((mod == null) || (mod.length() == 0)) {
			return src;
		}
		if (src == null) {
			src = "";
		}
		StringBuffer buffer = new StringBuffer();
		int idx1 = 0;

		// idx1 marks where the unscanned text starts, so matches never overlap. For example,
		// replace("a.b.c", ".", "/") gives "a/b/c".
		for (int idx2 = 0; (idx2 = src.indexOf(mod, idx1)) != -1; idx1 = idx2 + mod.length()) {
			buffer.append(src.substring(idx1, idx2)).append(str);
		}

		buffer.append(src.substring(idx1));
		return buffer.toString();
	}

}
