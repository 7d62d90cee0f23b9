package net.symevan.j2ee.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import net.symevan.j2ee.dao.test.dao.TestBlobDAO;

/** Shared set-up: in-process HSQLDB databases with the CP_COMPONET and TESTBLOB tables (through the DB2 stand-in). */
public class DAOTestSupport {

	/**
	 * Each name is a separate in-process database, and the same name reopens the same data.
	 */
	public static Connection db(String name) throws Exception {
		Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
		return DriverManager.getConnection("jdbc:db2:" + name, "db2", "");
	}

	/** Creates a CP_COMPONET row (auto-incremented COM_ID) through TestBlobDAO. */
	public static TestBlobDAO comp(Connection c, String name, String submitter) throws Exception {
		TestBlobDAO dao = new TestBlobDAO();
		dao.setConnection(c);
		dao.setCom_name(name);
		dao.setCom_submitter(submitter);
		dao.create();
		return dao;
	}

	public static String query(Connection c, String sql) throws Exception {
		ResultSet rs = c.createStatement().executeQuery(sql);
		StringBuilder s = new StringBuilder();
		while (rs.next())
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				s.append(i == 1 ? s.length() == 0 ? "" : ";" : ",").append(rs.getString(i));
		return s.toString();
	}
}
