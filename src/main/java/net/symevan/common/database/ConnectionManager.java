/*
 * Opens a new JDBC connection on each call from the four settings under one configuration key. The
 * settings are read once, when the manager is built.
 */
package net.symevan.common.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import net.symevan.common.CommonConfig;

/**
 * 一个配置KEY的数据库连接来源:<key>.driver, <key>.url, <key>.user, <key>.password
 */
public class ConnectionManager {

	private String driver;

	private String url;

	private String user;

	private String password;

	ConnectionManager(String key) {
		driver = CommonConfig.getValue(key + ".driver");
		url = CommonConfig.getValue(key + ".url");
		user = CommonConfig.getValue(key + ".user");
		password = CommonConfig.getValue(key + ".password");
	}

	/**
	 * 取一个新连接
	 */
	public Connection getConnection() throws SQLException {
		try {
			// Loading the driver class registers it with DriverManager for older drivers; a
			// missing class becomes an SQLException that names the driver.
			Class.forName(driver);
		} catch (ClassNotFoundException e) {
			throw new SQLException("No JDBC driver " + driver, e);
		}
		return DriverManager.getConnection(url, user, password);
	}
}
