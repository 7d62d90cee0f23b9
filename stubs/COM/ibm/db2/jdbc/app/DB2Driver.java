// Stands in for IBM DB2's JDBC driver (COM.ibm.db2.jdbc.app.DB2Driver): jdbc:db2:NAME goes to an in-process HSQLDB database.
package COM.ibm.db2.jdbc.app;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.hsqldb.jdbc.JDBCDriver;

/**
 * jdbc:db2:NAME opens the in-process HSQLDB database db2_NAME (DB2 syntax mode) as SA, whatever the user, and
 * creates there the tables of TestBlobDAO and TestLOBDAO if they are missing.
 */
public class DB2Driver extends JDBCDriver {
	private static final String PREFIX = "jdbc:db2:";

	static {
		try {
			DriverManager.registerDriver(new DB2Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public synchronized Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) return null;
		Properties sa = new Properties();
		sa.setProperty("user", "SA");
		sa.setProperty("password", "");
		Connection conn = getConnection("jdbc:hsqldb:mem:db2_" + url.substring(PREFIX.length())
				+ ";sql.syntax_db2=true", sa);
		Statement st = conn.createStatement();
		st.execute("CREATE TABLE IF NOT EXISTS CP_COMPONET (COM_ID INTEGER PRIMARY KEY, COM_UUID VARCHAR(64),"
				+ " COM_SUBMITTER VARCHAR(64), COM_NAME VARCHAR(128), COM_DESC VARCHAR(1000), COM_PKG BLOB)");
		st.execute("CREATE TABLE IF NOT EXISTS TESTBLOB (NAME VARCHAR(64) PRIMARY KEY, DESC CLOB, PIC BLOB)");
		st.close();
		return conn;
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}
}
