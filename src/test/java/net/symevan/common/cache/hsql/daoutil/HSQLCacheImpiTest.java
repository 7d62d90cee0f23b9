package net.symevan.common.cache.hsql.daoutil;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import net.symevan.common.cache.hsql.HsqlDb;
import net.symevan.common.database.ConnectionManagerFactory;
import net.symevan.j2ee.dao.DAO;
import net.symevan.j2ee.dao.DAOException;

public class HSQLCacheImpiTest {

	public static class Item extends DAO {
		private String id, name, kind;
		public String getId() { return id; }
		public void setId(String v) { firePropertyChange("id", id, v); id = v; }
		public String getName() { return name; }
		public void setName(String v) { firePropertyChange("name", name, v); name = v; }
		public String getKind() { return kind; }
		public void setKind(String v) { firePropertyChange("kind", kind, v); kind = v; }
		protected void setupFields() throws DAOException {
			addField("id", "ID");
			addField("name", "NAME");
			addField("kind", "KIND");
			setTableName("CACHE_ITEM");
			addKey("id");
		}
	}

	/** The library's caller: a DAO that is its own HSQL cache. */
	public static class CachedItem extends DAOExtemdCacheImpi {
		private String id, name, kind;
		private DAO dao;
		public CachedItem() {
		}
		public CachedItem(Connection conn) throws Exception {
			super(conn);
		}
		public CachedItem(Connection conn, Connection hsqlConn) throws Exception {
			super(conn, hsqlConn);
		}
		public String getId() { return id; }
		public void setId(String v) { firePropertyChange("id", id, v); id = v; }
		public String getName() { return name; }
		public void setName(String v) { firePropertyChange("name", name, v); name = v; }
		public String getKind() { return kind; }
		public void setKind(String v) { firePropertyChange("kind", kind, v); kind = v; }
		public void setDAO(DAO dao) {
			this.dao = dao;
		}
		public DAO getDAO() {
			return dao;
		}
		protected void setupFields() throws DAOException {
			addField("id", "ID");
			addField("name", "NAME");
			addField("kind", "KIND");
			setTableName("CACHED_ITEM");
			addKey("id");
		}
	}

	Connection db, cache;

	String rows(Connection c, String table) throws Exception {
		ResultSet rs = c.createStatement().executeQuery("SELECT ID, NAME FROM " + table + " ORDER BY ID");
		StringBuilder s = new StringBuilder();
		while (rs.next())
			s.append(s.length() == 0 ? "" : ";").append(rs.getString(1)).append(",").append(rs.getString(2));
		return s.toString();
	}

	void tables(String table) throws Exception {
		db = ConnectionManagerFactory.getInstance().getConnectionManager("bpm").getConnection();
		cache = new HsqlDb().getPFConnection();
		for (Connection c : new Connection[] { db, cache })
			c.createStatement().execute("CREATE TABLE " + table + " (ID VARCHAR(20) PRIMARY KEY, NAME VARCHAR(50), KIND VARCHAR(10))");
		db.createStatement().execute("INSERT INTO " + table + " VALUES ('1', 'pen', 'a'), ('2', 'ink', 'a'), ('3', 'cup', 'b')");
	}

	@Test
	public void copiesADaosRowsToTheCacheAndBack() throws Exception {
		tables("CACHE_ITEM");
		Item example = new Item();
		example.setKind("a");
		HSQLCache c = CacheManage.getCacheInstance(db, example);
		c.dbCopyToCache();
		assertEquals("1,pen;2,ink", rows(cache, "CACHE_ITEM"));
		assertEquals(2, c.getDbListBean().size());
		c.deleteDb();
		assertEquals("3,cup", rows(db, "CACHE_ITEM"));
		c.cacheCopyToDb();
		assertEquals("1,pen;2,ink;3,cup", rows(db, "CACHE_ITEM"));
		c.deleteCache();
		assertEquals("", rows(cache, "CACHE_ITEM"));

		CacheManage.betchDeletedao(db, example);
		assertEquals("3,cup", rows(db, "CACHE_ITEM"));
		Item other = new Item();
		other.setKind("b");
		c.setDAO(other);
		c.dbCopyToCache();
		assertEquals("3,cup", rows(cache, "CACHE_ITEM"));
	}

	@Test
	public void aDaoSubclassCopiesItsRowsTheSameWay() throws Exception {
		tables("CACHED_ITEM");
		for (CachedItem c : new CachedItem[] { new CachedItem(db), new CachedItem(db, cache) }) {
			c.setKind("a");
			c.dbCopyToCache();
			assertEquals("1,pen;2,ink", rows(cache, "CACHED_ITEM"));
			c.deleteDb();
			assertEquals("3,cup", rows(db, "CACHED_ITEM"));
			c.cacheCopyToDb();
			assertEquals("1,pen;2,ink;3,cup", rows(db, "CACHED_ITEM"));
			c.deleteCache();
			assertEquals("", rows(cache, "CACHED_ITEM"));
		}
	}
}
