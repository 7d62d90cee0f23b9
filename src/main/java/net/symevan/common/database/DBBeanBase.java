/*
 * Opens a new connection for its configuration key on each getConn call, through
 * ConnectionManagerFactory.
 */
package net.symevan.common.database;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 按配置KEY取数据库连接
 */
public class DBBeanBase {

	private String key;

	public DBBeanBase(String key) {
		this.key = key;
	}

	public Connection getConn() throws SQLException {
		return ConnectionManagerFactory.getInstance().getConnectionManager(key).getConnection();
	}
}
