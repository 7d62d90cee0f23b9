/*
 * Named in-memory map in which every map access locks the instance. The size and lifetime limits
 * are read from configuration on every call.
 */
package net.symevan.common.cache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.symevan.common.CommonConfig;

/**
 * 一个命名的缓存
 */
public class Cache {

	private String name;

	private Map map = new HashMap();

	public Cache(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public synchronized Object put(Object key, Object value) {
		return map.put(key, value);
	}

	public synchronized Object get(Object key) {
		return map.get(key);
	}

	public synchronized boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	public synchronized Object remove(Object key) {
		return map.remove(key);
	}

	public synchronized Set keySet() {
		// Returns a copy, so callers can iterate it while other threads add or remove entries.
		return new HashSet(map.keySet());
	}

	/**
	 * 缓存条目数
	 */
	public synchronized int getCacheSize() {
		return map.size();
	}

	/**
	 * 最大容量(字节),取自配置 cache.maxSize
	 */
	public long getMaxCacheSize() {
		// A missing or non-numeric cache.maxSize throws NumberFormatException; the same holds for
		// getMaxLifetime.
		return Long.parseLong(CommonConfig.getValue("cache.maxSize"));
	}

	/**
	 * 最长存活时间(毫秒),取自配置 cache.maxLifetime
	 */
	public long getMaxLifetime() {
		return Long.parseLong(CommonConfig.getValue("cache.maxLifetime"));
	}
}
