/*
 * Returns a random type-4 UUID in its 36-character hyphenated text form.
 */
package net.symevan.common.util;

import java.util.UUID;

/**
 * 生成 UUID 字符串
 */
public class UUIDGenerator {

	public static String genUUID() {
		return UUID.randomUUID().toString();
	}
}
