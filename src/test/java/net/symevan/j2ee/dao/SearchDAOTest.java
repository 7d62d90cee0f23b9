package net.symevan.j2ee.dao;

import static net.symevan.j2ee.dao.DAOTestSupport.*;
import static org.junit.Assert.*;

import java.sql.Connection;
import java.util.List;

import org.junit.Test;

public class SearchDAOTest {

	/**
	 * A read-only bean over whatever SQL getSearchSQL returns. addField maps each property to a
	 * column name or AS label.
	 */
	public static class CompLob extends SearchDAO {
		/**
		 * The query is shared by every instance. find sets it just before each query, so these
		 * tests cannot run concurrently.
		 */
		static String sql;
		private Integer id;
		private String upper, lob;

		public Integer getId() {
			return id;
		}

		public void setId(Integer id) {
			this.id = id;
		}

		public String getUpper() {
			return upper;
		}

		public void setUpper(String upper) {
			this.upper = upper;
		}

		public String getLob() {
			return lob;
		}

		public void setLob(String lob) {
			this.lob = lob;
		}

		protected void setupFields() throws DAOException {
			// The qualified "c.COM_ID" matches as written. "UP" and "LOBNAME" are the AS labels of
			// a function column and an aliased column.
			addField("id", "c.COM_ID");
			addField("upper", "UP");
			addField("lob", "LOBNAME");
		}

		protected String getSearchSQL() {
			return sql;
		}
	}

	private static List find(Connection c, String sql) throws DAOException {
		CompLob.sql = sql;
		return new DAOFactory(c, new CompLob()).find();
	}

	/** A join with an alias and a function column lists its beans, columns not added are ignored; bad SQL and writes are refused. */
	@Test
	public void joinWithAliasAndFunction() throws Exception {
		Connection c = db("d3");
		for (String n : "ab cd ef".split(" "))
			comp(c, n, "x");
		c.createStatement().execute("INSERT INTO TESTBLOB (NAME) VALUES ('cd'), ('ef')");
		List list = find(c, "SELECT c.COM_ID, UPPER(c.COM_NAME) AS UP, t.NAME AS LOBNAME FROM CP_COMPONET c, TESTBLOB t"
				+ " WHERE c.COM_NAME = t.NAME ORDER BY c.COM_ID");
		assertEquals(2, list.size());
		CompLob second = (CompLob) list.get(1);
		assertEquals(Integer.valueOf(3), second.getId());
		assertEquals("EF", second.getUpper());
		assertEquals("ef", second.getLob());
		// a query column that setupFields does not add is skipped, the next one keeps its index
		second = (CompLob) find(c, "SELECT c.COM_ID, c.COM_NAME, t.NAME AS LOBNAME FROM CP_COMPONET c, TESTBLOB t"
				+ " WHERE c.COM_NAME = t.NAME ORDER BY c.COM_ID").get(1);
		assertEquals(Integer.valueOf(3), second.getId());
		assertEquals("ef", second.getLob());

		// A write statement, and an alias given without AS, are both refused before execution with
		// "Not a valid query string".
		for (String bad : new String[] { "UPDATE CP_COMPONET SET COM_NAME = 'x'", "SELECT c.COM_ID ident FROM CP_COMPONET c" })
			try {
				find(c, bad);
				fail(bad);
			} catch (DAOException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("Not a valid query string"));
			}
		CompLob dao = new CompLob();
		// Search beans are read-only. create, update and delete throw even with no connection set.
		assertThrows(UnsupportedOperationException.class, dao::create);
		assertThrows(UnsupportedOperationException.class, dao::update);
		assertThrows(UnsupportedOperationException.class, dao::delete);
	}
}
