/*
 * Holds one random java.util.UUID string, fixed at construction and returned by toString.
 */
package net.symevan.j2ee.util;

/**
 * 随机生成的唯一标识, toString() 给出其文本
 */
public class UUID {
	private final String value = java.util.UUID.randomUUID().toString();

	public String toString() {
		return value;
	}
}
