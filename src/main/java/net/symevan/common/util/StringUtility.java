/*
 * String helpers that hand replacement to StringUtil.
 */
package net.symevan.common.util;

import net.symevan.common.dbutil.StringUtil;

/**
 * 字符串工具: 替换, SQL特殊字符转义
 */
public class StringUtility {

	public static String replace(String src, String mod, String str) {
		return StringUtil.replace(src, mod, str);
	}

	/**
	 * 把单引号写成两个单引号,值可以放进SQL的字符串常量中
	 */
	public static String escapeSQLSpecial(String value) {
		// O'Brien becomes O''Brien.
		return replace(value, "'", "''");
	}
}
