/*
 * Checked exception for data-access failures, with constructors taking a message, a cause, or
 * both.
 */
package net.symevan.j2ee.dao;

/**
 * 数据访问层的异常
 */
public class DAOException extends Exception {

	public DAOException(String message) {
		super(message);
	}

	public DAOException(Throwable cause) {
		super(cause);
	}

	public DAOException(String message, Throwable cause) {
		super(message, cause);
	}
}
