package net.symevan.common.cache.hsql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import net.symevan.common.CommonConfig;

import org.hsqldb.server.Server;

/**
 * 缓存数据库 (HSQLDB):服务端在 127.0.0.1 的配置端口上,进程内连接同一库
 */
public class HsqlDb {

	private static Server server;

	private String dbName = CommonConfig.getValue("hsqldb.dbname");

	/**
	 * A missing or non-numeric hsqldb.port throws NumberFormatException while the instance is
	 * being built.
	 */
	private int port = Integer.parseInt(CommonConfig.getValue("hsqldb.port"));

	private String url = CommonConfig.getValue("hsqldb.url");

	/**
	 * 启动缓存数据库服务(已启动时不再启动)
	 */
	public void startup() {
		synchronized (HsqlDb.class) {
			if (server == null) {
				Server newServer = new Server();
				newServer.setLogWriter(null);
				newServer.setSilent(true);
				newServer.setAddress("127.0.0.1");
				newServer.setPort(port);
				newServer.setDatabaseName(0, dbName);
				// The database path is the URL without its jdbc:hsqldb: prefix:
				// jdbc:hsqldb:file:/data/cache gives file:/data/cache.
				newServer.setDatabasePath(0, url.substring("jdbc:hsqldb:".length()));
				// Stops a server shutdown from calling System.exit and ending the JVM.
				newServer.setNoSystemExit(true);
				newServer.start();
				server = newServer;
			}
		}
	}

	/**
	 * 经服务端连接缓存数据库
	 */
	public Connection getHttpConnection() {
		try {
			return DriverManager.getConnection("jdbc:hsqldb:hsql://127.0.0.1:" + port + "/" + dbName, "SA", "");
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 进程内连接缓存数据库
	 */
	public Connection getPFConnection() throws SQLException {
		return DriverManager.getConnection(url, "SA", "");
	}
}
