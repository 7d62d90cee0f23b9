/*
 * Runs one DAO's find, findAll, findByPrimaryKey and batchDelete on the connection held here. Each
 * call goes through run, which puts this connection into the DAO, calls it, then puts back the
 * DAO's previous connection even when the call throws. A DAO must be given, by constructor or
 * setDAO, before any call, or run fails with NullPointerException.
 */
package net.symevan.j2ee.dao;

import java.sql.Connection;
import java.util.List;

/**
 * 通过自己的连接为一个 DAO 查询和批量删除
 */
public class DAOFactory {
	private Connection connection;
	private DAO dao;

	public DAOFactory(Connection connection) {
		this.connection = connection;
	}

	public DAOFactory(Connection connection, DAO dao) {
		this.connection = connection;
		this.dao = dao;
	}

	public void setDAO(DAO dao) {
		this.dao = dao;
	}

	// 按示例查询: DAO 的非空属性, where 子句和排序
	public List find() throws DAOException {
		return (List) run(() -> dao.find());
	}

	// 不按示例, 只用 where 子句和排序
	public List findAll() throws DAOException {
		return (List) run(() -> dao.find(false));
	}

	public DAO findByPrimaryKey() throws DAOException {
		return (DAO) run(() -> dao.findByPrimaryKey());
	}

	public int batchDelete() throws DAOException {
		return ((Integer) run(() -> dao.batchDelete())).intValue();
	}

	private interface Call {
		Object call() throws DAOException;
	}

	// 在本工厂的连接上执行, 之后还原 DAO 的连接
	private synchronized Object run(Call call) throws DAOException {
		Connection old = dao.getConnection();
		dao.setConnection(connection);
		try {
			return call.call();
		} finally {
			dao.setConnection(old);
		}
	}
}
