/*
 * Per-thread transaction holder for the bpm connection. getConnection opens one connection per
 * thread with auto-commit off and returns the same one on later calls; endTransaction commits or
 * rolls back, then closes it.
 */
package net.symevan.bpm.engine.database;

import java.sql.Connection;
import java.sql.SQLException;

import net.symevan.common.database.ConnectionManagerFactory;

/**
 * bpm 数据库事务:每个线程一个连接,endTransaction 时提交或回滚并关闭
 */
public class DbManager {

	private static DbManager instance = new DbManager();

	private ThreadLocal threadConn = new ThreadLocal();

	public static DbManager getInstance() {
		return instance;
	}

	public Connection getConnection() throws SQLException {
		Connection conn = (Connection) threadConn.get();
		if (conn == null) {
			conn = ConnectionManagerFactory.getInstance().getConnectionManager("bpm").getConnection();
			conn.setAutoCommit(false);
			threadConn.set(conn);
		}
		return conn;
	}

	public void endTransaction(boolean commit) throws SQLException {
		Connection conn = (Connection) threadConn.get();
		// With no open connection on this thread the call does nothing.
		if (conn == null) {
			return;
		}
		// The slot is cleared first, so even if commit or rollback throws, the next getConnection
		// opens a fresh connection.
		threadConn.remove();
		try {
			if (commit) {
				conn.commit();
			} else {
				conn.rollback();
			}
		} finally {
			conn.close();
		}
	}
}
