/*
 * Checked exception raised when the table information behind a MapDAO is wrong.
 */
package net.symevan.bpm.data.mapdao.db.factory;

/**
 * MapDAO 对应的表信息出错
 */
public class MapDAOException extends Exception {

	public MapDAOException(String message) {
		super(message);
	}
}
