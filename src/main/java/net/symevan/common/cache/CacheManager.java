/*
 * Holds the caches of one application key and creates a Cache the first time a name is requested;
 * later requests for that name return the same Cache. The constructor is package-private.
 */
package net.symevan.common.cache;

import java.util.HashMap;
import java.util.Map;

import net.symevan.common.CommonConfig;

/**
 * 一个应用的所有缓存,按名称首次使用时创建
 */
public class CacheManager {

	private String appKey;

	private Map caches = new HashMap();

	CacheManager(String appKey) {
		this.appKey = appKey;
	}

	synchronized Cache getCache(String name) {
		Cache cache = (Cache) caches.get(name);
		if (cache == null) {
			cache = new Cache(name);
			caches.put(name, cache);
		}
		return cache;
	}

	/**
	 * 配置 <app>.cache.enabled 为 true 时启用
	 */
	public boolean isCacheEnabled() {
		// For appKey bpm this reads bpm.cache.enabled; any value other than true, in any letter
		// case, or no value, gives false.
		return "true".equalsIgnoreCase(CommonConfig.getValue(appKey + ".cache.enabled"));
	}

	/**
	 * 缓存名 -> Cache
	 */
	public synchronized Map getAllCache() {
		// A snapshot copy, so later additions do not appear in it.
		return new HashMap(caches);
	}
}
