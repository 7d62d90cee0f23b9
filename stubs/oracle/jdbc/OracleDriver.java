// Stands in for Oracle's JDBC driver: jdbc:oracle:thin:...:NAME goes to the in-process HSQLDB database NAME in Oracle syntax mode;
// its metadata takes Oracle's search string escape "/".
package oracle.jdbc;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.hsqldb.jdbc.JDBCDriver;

public class OracleDriver extends JDBCDriver {

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) return null;
		//jdbc:oracle:thin:@host:port:SID 或 @//host:port/SERVICE 的库名即内存库名
		String hsql = "jdbc:hsqldb:mem:" + url.replaceFirst(".*[:/]", "") + ";sql.syntax_ora=true";
		String user = info.getProperty("user", "BPM").toUpperCase();
		String password = info.getProperty("password", "");
		Properties sa = new Properties();
		sa.setProperty("user", "SA");
		sa.setProperty("password", "");
		synchronized (OracleDriver.class) {
			Connection conn = getConnection(hsql, sa);
			try {
				PreparedStatement ps = conn.prepareStatement("select count(*) from information_schema.schemata where schema_name = ?");
				ps.setString(1, user);
				ResultSet rs = ps.executeQuery();
				rs.next();
				// Unlike Oracle's driver, which rejects an unknown user, this stub creates the
				// user, its schema and the dictionary views on that user's first connection.
				if (rs.getInt(1) == 0) createDictionary(conn, user, password);
				ps.close();
			} finally {
				conn.close();
			}
		}
		Properties p = new Properties();
		p.setProperty("user", user);
		p.setProperty("password", password);
		return (Connection) wrap(getConnection(hsql, p), Connection.class);
	}

	/** 连接的 getMetaData 给出的元数据以 "/" 为模式的转义符，如 Oracle */
	private static Object wrap(final Object target, Class type) {
		return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
				if (m.getName().equals("getSearchStringEscape")) return "/";
				for (int i = 0; target instanceof DatabaseMetaData && args != null && i < args.length; i++) {
					if (args[i] instanceof String) args[i] = ((String) args[i]).replace("/_", "\\_").replace("/%", "\\%");
				}
				try {
					Object rtn = m.invoke(target, args);
					return rtn instanceof DatabaseMetaData ? wrap(rtn, DatabaseMetaData.class) : rtn;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		});
	}

	/** 运行 oracle-dictionary.sql：建用户及其 schema 和数据字典视图 */
	private void createDictionary(Connection conn, String user, String password) throws SQLException {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					OracleDriver.class.getResourceAsStream("oracle-dictionary.sql"), "UTF-8"));
			for (String line; (line = in.readLine()) != null;) {
				if (!line.startsWith("--")) sb.append(line).append('\n');
			}
			in.close();
		} catch (java.io.IOException e) {
			throw new SQLException(e);
		}
		Statement stmt = conn.createStatement();
		String[] sqls = sb.toString().replace("{USER}", user).replace("{PASSWORD}", password.replace("'", "''")).split(";");
		for (int i = 0; i < sqls.length; i++) {
			if (sqls[i].trim().length() > 0) stmt.execute(sqls[i]);
		}
		stmt.close();
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith("jdbc:oracle:thin:");
	}
}
