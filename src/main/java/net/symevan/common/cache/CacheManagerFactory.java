/*
 * Eager singleton that keeps one CacheManager per application key, created on its first request.
 * getCache chains the two lookups, so one name under one key always yields the same Cache.
 */
package net.symevan.common.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * 按应用KEY取得缓存管理器及缓存
 */
public class CacheManagerFactory {

	private static CacheManagerFactory instance = new CacheManagerFactory();

	private Map managers = new HashMap();

	public static CacheManagerFactory getInstance() {
		return instance;
	}

	public synchronized CacheManager getCacheManager(String appKey) {
		CacheManager manager = (CacheManager) managers.get(appKey);
		if (manager == null) {
			manager = new CacheManager(appKey);
			managers.put(appKey, manager);
		}
		return manager;
	}

	public static Cache getCache(String appKey, String name) {
		return getInstance().getCacheManager(appKey).getCache(name);
	}
}
