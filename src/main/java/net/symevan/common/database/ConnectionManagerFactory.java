/*
 * Eager singleton that keeps one ConnectionManager per configuration key, so a key's settings are
 * read only on its first request. The lock stops two threads from building two managers for one
 * key.
 */
package net.symevan.common.database;

import java.util.HashMap;
import java.util.Map;

/**
 * 按配置KEY取得连接来源
 */
public class ConnectionManagerFactory {

	private static ConnectionManagerFactory instance = new ConnectionManagerFactory();

	private Map managers = new HashMap();

	public static ConnectionManagerFactory getInstance() {
		return instance;
	}

	public synchronized ConnectionManager getConnectionManager(String key) {
		ConnectionManager manager = (ConnectionManager) managers.get(key);
		if (manager == null) {
			manager = new ConnectionManager(key);
			managers.put(key, manager);
		}
		return manager;
	}
}
