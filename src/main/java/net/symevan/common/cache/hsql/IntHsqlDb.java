/*
 * Sets up an embedded HSQL database that holds working tables and a CACHE table, and moves cache
 * entries between that table and in-memory Cache objects. All instances share one lazily created
 * static HsqlDb. intCache() starts it, creates the fixed tables and any tables listed in
 * configuration on the connection each one names, then loads saved CACHE rows into every enabled
 * application cache. dumpCacheThrow writes caches back: it rewrites the whole table when no key is
 * given, or replaces the rows for one key. getCacheByKey reads one key back into a cache and
 * returns its value.
 */
package net.symevan.common.cache.hsql;

import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.symevan.common.CommonConfig;
import net.symevan.common.cache.Cache;
import net.symevan.common.cache.CacheManager;
import net.symevan.common.cache.CacheManagerFactory;
import net.symevan.common.logging.Log;
import net.symevan.common.logging.LogFactory;

import org.hsqldb.jdbcDriver;

public class IntHsqlDb {

	private static final Log logger = LogFactory.getLog("FormDateCache",
			jdbcDriver.class);

	/**
	 * Loaders read these three columns by position 1, 2 and 3, so this column order must match the
	 * reads in intCache and getCacheByKey.
	 */
	private static final String LOAD_CACHE_SQL = "SELECT CACHE_NAME, CACHE_KEY, CACHE_VALUE FROM CACHE";

	private static final String INSERT_CACHE_SQL = "INSERT INTO CACHE (CACHE_NAME, CACHE_KEY, CACHE_VALUE) VALUES(?, ?, ?)";

	/**
	 * Filters on the key alone, so when two caches hold the same key, rows from both cache names
	 * are returned.
	 */
	private static final String SELECTBYKEY_CACHE_SQL = "SELECT CACHE_NAME, CACHE_KEY, CACHE_VALUE FROM CACHE WHERE CACHE_KEY=?";

	private static final String DELETEALL_CACHE_SQL = "DELETE FROM CACHE";

	/**
	 * Deletes by key across all cache names, not only the cache being updated.
	 */
	private static final String DELETE_CACHE_SQL = "DELETE FROM CACHE WHERE CACHE_KEY=?";

	private static final String UPDATE_CACHE_SQL = "UPDATE CACHE SET CACHE_VALUE = ? WHERE CACHE_KEY=?";

	/**
	 * CACHE_VALUE is an HSQL OBJECT column, so values are written with setObject and read back
	 * with getObject as Java objects. Names are limited to 50 characters and keys to 250.
	 */
	private static final String CREATE_CACHETABLE_SQL = "CREATE TABLE CACHE (CACHE_NAME VARCHAR(50), CACHE_KEY VARCHAR(250), CACHE_VALUE OBJECT)";

	private static String DELETEALL_TASTDEFINPROP_SQL = "DELETE FROM BPM_ACTIVITYDEF_PROPERTY";

	/**
	 * Created by insterDefautTable on the PF connection, and only when the table does not exist
	 * yet.
	 */
	private static String CREATE_TASTDEFINPROP_SQL = "CREATE TABLE  BPM_ACTIVITYDEF_PROPERTY ( "
			+ "PROPERTY_ID VARCHAR(64) not null,  "
			+ "ACTIVITYDEF_ID       VARCHAR(64), "
			+ "PROPNAME        VARCHAR(50), "
			+ "PROPVALUE       VARCHAR(1000), "
			+ "PROPCLASS       VARCHAR(254), "
			+ "PROPTYPE        VARCHAR(20), "
			+ "PARENTPROP_ID   VARCHAR(64), "
			+ "ISEXTENSION     INTEGER, "
			+ "CANINSTANTIATE  VARCHAR(20), " + "APPROVEITEMGUID VARCHAR(38))";

	private static final String CREATE_USERROUTE_SQL = "CREATE TABLE OFFICE_WORKFLOWINSTANCEACTORS("
			+ "WORKFLOW_GUID CHAR(38) not null ,"
			+ "WORKFLOWINSTANCE_GUID CHAR(38) not null,   "
			+ "ACTORS_GUID  CHAR(38) not null, "
			+ "STEP   INT not null,  "
			+ "PERSON_GUID  CHAR(38) not null, "
			+ "ACTORS_CLASSIFY   INT not null,   "
			+ "HANDEL_STATUS   INT,  " + "TABINDEX  INT)";

	private static final String DELETEALL_USERROUTE_SQL = "DELETE FROM OFFICE_WORKFLOWINSTANCEACTORS";

	private static final String CREATE_TODO_SQL = " CREATE TABLE RISENET_TODO( "
			+ "TODO_GUID              CHAR(38) not null,"
			+ "TODO_SUBMITDATE        DATE not null,"
			+ "TODO_UNIQUEID          VARCHAR(200) not null,"
			+ "TODO_RECIEVEPERSONGUID CHAR(38) not null,"
			+ "TODO_RECIEVEPERSONNAME VARCHAR(50),"
			+ "TODO_SENDPERSONGUID    CHAR(38),"
			+ "TODO_SENDPERSONNAME    VARCHAR(50),"
			+ "TODO_SENDPERSONDEPT    VARCHAR(100),"
			+ "TODO_TARGETURL         VARCHAR(1000) not null,"
			+ "TODO_TARGETFRAME       VARCHAR(50),"
			+ "TODO_APPNAME           VARCHAR(100), "
			+ "TODO_MODULENAME        VARCHAR(100),"
			+ "TODO_TITLE             VARCHAR(1000),"
			+ "TODO_CONTENT           VARCHAR(4000), "
			+ "TODO_DATE              DATE,"
			+ "TODO_PRIORITY          INT)";

	private static final String DELETEALL_TODO_SQL = "DELETE FROM RISENET_TODO";

	public static final String THREAD_LOCK = "Thread Lock";

	/**
	 * One database handle shared by every instance and by the static methods. getCacheDumpDb
	 * creates it on first use.
	 */
	private static HsqlDb cacheDumpDb;

	/**
	 * Holds the single instance handed out by getNewInstance.
	 */
	private static IntHsqlDb intHsqlDb;

	/**
	 * Stores the result of getCacheDumpDb, so every new instance reuses the same HsqlDb rather
	 * than opening another.
	 */
	public IntHsqlDb() throws MalformedURLException {
		cacheDumpDb = getCacheDumpDb();
	}

	/**
	 * 
	 * @return
	 * @throws MalformedURLException
	 */
	public static IntHsqlDb getNewInstance() throws MalformedURLException {
		// Creates the instance on the first call and returns that same object on every later call.
		if (intHsqlDb == null)
			intHsqlDb = new IntHsqlDb();
		return intHsqlDb;
	}

	/**
	 * 
	 * @return
	 * @throws MalformedURLException
	 */
	public static HsqlDb getCacheDumpDb() throws MalformedURLException {
		if (cacheDumpDb == null)
			cacheDumpDb = new HsqlDb();
		return cacheDumpDb;
	}

	/**
	 * Does the startup in order: start the database, create the default and configured tables,
	 * then load the dumped data into each enabled application cache. Both connections are closed
	 * at the end.
	 */
	public void intCache() throws MalformedURLException, SQLException {
		// Starts the database before any connection is requested from it.
		cacheDumpDb.startup();

		Connection httpConn = cacheDumpDb.getHttpConnection();
		Connection pfConn = cacheDumpDb.getPFConnection();
		try {
			// The three fixed working tables are created first, on the PF connection.
			insterDefautTable(pfConn);
			Map SQLMap = getIntSQLMap();

			Iterator it = SQLMap.keySet().iterator();
			int i = 0;

			while (it.hasNext()) {
				String key = (String) it.next();
				IntSQL intSQL = (IntSQL) SQLMap.get(key);
				// The type comes from configuration: 1 selects the PF connection and 2 the HTTP
				// one. Any other value, including 0 when the key was missing, creates nothing for
				// that table.
				switch (intSQL.getConnType()) {
				case IntSQL.HTTPConn:
					createTable(httpConn, intSQL.getTableName(), intSQL
							.getCreateTableScript());
					break;
				case IntSQL.PFConn:
					createTable(pfConn, intSQL.getTableName(), intSQL
							.getCreateTableScript());
					break;
				default:
					break;
				}
				i++;
			}
		} catch (SQLException e) {
			logger.debug("缓存表SQL语句可能存在错误" + e);
			pfConn.close();
			httpConn.close();
			throw e;
		}
		// 取得应用KEY，对应多个web应用
		String[] appCachekey = CommonConfig.getValues("FormDateCacheName");
		// 参数为空,只记录通用服务的应用缓存
		if (appCachekey.length > 0) {
			// Example: with FormDateCacheName = appA, appB and only appA.cache.enabled=true, only
			// appA is loaded; the test ignores case, so "TRUE" also counts.
			for (int i = 0; appCachekey.length > i; i++) {
				String key = CommonConfig.getValue(appCachekey[i]
						+ ".cache.enabled");
				if (key != null && key.equalsIgnoreCase("true")) {
					// Each application gets a fresh HTTP connection, because intCache(Connection,
					// String) closes the one it is given.
					intCache(cacheDumpDb.getHttpConnection(), appCachekey[i]);
				}
			}
		} else {
			// With no application keys configured, only the FormDateCache cache manager is loaded,
			// using the first HTTP connection.
			intCache(httpConn, "FormDateCache");
		}
		pfConn.close();
		httpConn.close();
	}

	/**
	 * Checks the database metadata for a table with this name and runs the script only when none
	 * is found. Calling it again on each startup therefore does not fail on tables that already
	 * exist.
	 */
	public void createTable(Connection conn, String tableName,
			String createSQL) throws SQLException {
		ResultSet newRsTableName = null;

		DatabaseMetaData metaData = conn.getMetaData();
		Statement stmnttemp = conn.createStatement();
		newRsTableName = metaData.getTables(null, null, tableName, null);
		try {
			if (!newRsTableName.next()) {
				stmnttemp.execute(createSQL);
			}
		} finally {
			stmnttemp.close();
			newRsTableName.close();
		}
	}

	/**
	 * Uses the same metadata lookup as createTable, but only reports whether the table exists. It
	 * never runs a script.
	 */
	public boolean isInDB(Connection conn, String tableName) throws SQLException {
		ResultSet newRsTableName = null;
		DatabaseMetaData metaData = conn.getMetaData();
		Statement stmnttemp = conn.createStatement();
		newRsTableName = metaData.getTables(null, null, tableName, null);
		if (!newRsTableName.next()) {
			stmnttemp.close();
			newRsTableName.close();
			return false;
		}
		stmnttemp.close();
		newRsTableName.close();
		return true;
	}

	/**
	 * 初始化产品缓存
	 * 
	 * @param appCachekey
	 *            应用key，对应多个web应用
	 */
	public void intCache(Connection conn, String appCachekey)
			throws MalformedURLException, SQLException {

		// Every exception here is caught by the outer handler and only logged, so a load failure
		// never stops the caller.
		try {
			CacheManager cacheManager = CacheManagerFactory.getInstance()
					.getCacheManager(appCachekey);
			if (cacheManager.isCacheEnabled()) {

				Map cacheMap = cacheManager.getAllCache();
				if (cacheMap.size() > 0) {
					logger.info("- Cache enabled            [true]");
				}
				// list configured caches
				Iterator cacheNameIte = cacheMap.keySet().iterator();

				while (cacheNameIte.hasNext()) {
					String cacheName = (String) cacheNameIte.next();
					Cache cache = (Cache) cacheMap.get(cacheName);
					// Sizes are shown in whole kilobytes and lifetimes in whole minutes by integer
					// division, for example 2097152 bytes becomes 2048kb and 1800000 ms becomes
					// 30m.
					logger
							.info("Cache "
									+ cacheName
									+ " [maxSize:"
									+ cache.getMaxCacheSize()
									/ 1024
									+ "kb; maxLifeTime:"
									+ cache.getMaxLifetime()
									/ 60000L + "m]");
				}

				// load cache
				logger.info("Cache dump database started.");
				ResultSet rsTableName = null;

				Statement stmnt = null;
				ResultSet rs = null;
				Map cacheLoadMap = new HashMap();

				try {
					DatabaseMetaData metaData = conn.getMetaData();
					// When the CACHE table is missing it is created empty and nothing is loaded.
					// This is the first-run case.
					rsTableName = metaData.getTables(null, null, "CACHE", null);
					if (rsTableName.next()) {
						stmnt = conn.createStatement();
						rs = stmnt.executeQuery(LOAD_CACHE_SQL);
						while (rs.next()) {
							String cacheName = rs.getString(1);
							// Rows whose cache name is not configured under this application key
							// are skipped and not counted.
							Cache cache = (Cache) cacheMap.get(cacheName);
							if (cache != null) {
								cache.put(rs.getObject(2), rs.getObject(3));

								// Keeps a count of loaded rows per cache name, for example three
								// rows for "forms" leave forms=3.
								Integer cacheCount = (Integer) cacheLoadMap
										.get(cacheName);
								if (cacheCount == null) {
									cacheCount = new Integer(1);
								} else {
									cacheCount = new Integer(cacheCount
											.intValue() + 1);
								}
								cacheLoadMap.put(cacheName, cacheCount);
							}
						}
						rs.close();
						stmnt.close();
					} else {
						stmnt = conn.createStatement();
						stmnt.execute(CREATE_CACHETABLE_SQL);
					}
					rsTableName.close();
					conn.close();
				} catch (Exception e) {
					logger.error("", e);
				} finally {
					// Closes whatever was opened. Close errors are ignored so that they do not
					// replace the load result.
					if (rsTableName != null)
						try {
							rsTableName.close();
						} catch (SQLException e) {
						}
					if (rs != null)
						try {
							rs.close();
						} catch (SQLException e) {
						}
					if (stmnt != null)
						try {
							stmnt.close();
						} catch (SQLException e) {
						}
					if (conn != null)
						try {
							conn.close();
						} catch (SQLException e) {
						}
				}

				// display loaded cache
				Iterator cacheLoadIte = cacheLoadMap.keySet().iterator();
				// Only caches that actually received rows appear in this log.
				while (cacheLoadIte.hasNext()) {
					String cacheName = (String) cacheLoadIte.next();
					int cacheCount = ((Integer) cacheLoadMap.get(cacheName))
							.intValue();
					logger.info("Load dumped cache data - " + cacheName + "("
							+ cacheCount + ")");
				}
			} else {
				logger.info("- Cache enabled            [false]");
			}
		} catch (Exception ex) {
			logger.error("缓存更新失败");
		}
		;
	}

	/**
	 * 向数据库中插入默认表
	 * 
	 * @param conn
	 * @throws SQLException
	 */
	public void insterDefautTable(Connection conn) throws SQLException {

		// Creates the three fixed working tables on the given connection when they do not exist
		// yet.
		createTable(conn, "BPM_ACTIVITYDEF_PROPERTY", CREATE_TASTDEFINPROP_SQL);
		createTable(conn, "RISENET_TODO", CREATE_TODO_SQL);
		createTable(conn, "OFFICE_WORKFLOWINSTANCEACTORS", CREATE_USERROUTE_SQL);
	}

	/**
	 * 从配置文件读取所有的缓存更新SQL语句和表单与SQL语句 对应关系map
	 * 
	 * @return Map
	 */
	private Map getIntSQLMap() {
		// Each configured name becomes an IntSQL keyed by that name. If the list is missing or
		// empty, an empty map is returned and no configured tables are created.
		Map IntSQLMap = new HashMap();
		String[] cacheTable = CommonConfig
				.getValues("FormDateCache.cacheTable.tableNames");
		if (cacheTable == null || cacheTable.length == 0) {
			return IntSQLMap;
		}
		for (int i = 0; i < cacheTable.length; i++) {
			String tablename = cacheTable[i];
			IntSQLMap.put(tablename, new IntSQL(tablename));
		}
		return IntSQLMap;
	}

	/**
	 * 
	 * <p>
	 * Title: hsql数据库更新操作语句
	 * </p>
	 * <p>
	 * Description: 对用于更新hsql数据库中数据所用SQL语句的封装
	 * </p>
	 */
	private class IntSQL {
		/**
		 * These values must match the connType numbers written in configuration and the cases
		 * tested in intCache.
		 */
		private static final int PFConn = 1;
		private static final int HTTPConn = 2;

		private String tableName;

		private String createTableScript;

		private String deleteTableScript;

		private int connType;

		public IntSQL(String tableName) {
			this.tableName = tableName;
			intSql();
		}

		private void intSql() {
			createTableScript = CommonConfig
					.getValue("FormDateCache.cacheTable." + tableName
							+ ".createTableScript");
			deleteTableScript = CommonConfig
					.getValue("FormDateCache.cacheTable." + tableName
							+ ".deleteTableScript");
			// A missing connType leaves the field at 0, which intCache skips. A value that is not
			// numeric throws NumberFormatException from the constructor.
			if (CommonConfig.getValue("FormDateCache.cacheTable." + tableName
					+ ".connType") != null) {
				connType = Integer.parseInt(CommonConfig
						.getValue("FormDateCache.cacheTable." + tableName
								+ ".connType"));
			} else {
				logger.error("数据联结类型错误");
			}

		}

		public String deleteTableScript() {
			return deleteTableScript;

		}

		public String getTableName() {
			return tableName;
		}

		public String getCreateTableScript() {
			return createTableScript;
		}

		public int getConnType() {
			return connType;
		}

		/**
		 * Only 1 or 2 is accepted. Any other value is logged and the previous type is kept.
		 */
		public void setConnType(int connType) {
			if (connType != HTTPConn & connType != PFConn) {
				logger.error("错误的联接类型");
			} else {
				this.connType = connType;
			}
		}
	}

	/**
	 * 转储产品缓存到hsql数据库
	 * 
	 * @throws MalformedURLException
	 */

	public void dumpCache(String appCachekey) throws MalformedURLException {
		// Passing a null key makes dumpCacheThrow rewrite every cache of this application, and all
		// exceptions are ignored.
		dumpCache(null, null, appCachekey);
	}

	/**
	 * 根据key取缓存数据
	 * 
	 */
	public Object getCacheByKey(String updatecacheName, String cacheGuid,
			String appCachekey) {
		// Every row found for the key is put into the named cache. The value of the last row is
		// returned, or null when no row matches.
		Connection conn = cacheDumpDb.getHttpConnection();
		PreparedStatement getCachestm = null;
		Object cacheDate = null;
		Cache cache = CacheManagerFactory.getCache(appCachekey,
				updatecacheName);
		try {
			getCachestm = conn.prepareStatement(SELECTBYKEY_CACHE_SQL);
			getCachestm.setString(1, cacheGuid);
			ResultSet rs = getCachestm.executeQuery();
			while (rs.next()) {
				cacheDate = rs.getObject(3);
				cache.put(rs.getObject(2), rs.getObject(3));
			}
			rs.close();
			getCachestm.close();
			conn.close();
			return cacheDate;
		} catch (SQLException e) {
			try {
				conn.close();
			} catch (SQLException e1) {
			}
			// On SQL failure the connection is closed and the error is rethrown unchecked, so
			// callers need not declare SQLException.
			throw new RuntimeException(e);
		}

	}

	/**
	 * 转储缓存，忽略所有异常
	 */
	public void dumpCache(String updatecacheName, String cacheGuid,
			String appCachekey) throws MalformedURLException {

		// Every exception, checked or unchecked, is discarded here. Callers that need to see
		// failures should call dumpCacheThrow instead.
		try {
			dumpCacheThrow(updatecacheName, cacheGuid, appCachekey);
		} catch (Exception e) {

		}
	}

	/**
	 * 
	 * 执行缓存同步方法
	 */
	public void dumpCacheThrow(String updatecacheName, String cacheGuid,
			String appCachekey) {
		// Does nothing until the shared database handle has been created.
		if (cacheDumpDb != null) {
			Connection conn = null;
			PreparedStatement deleteCacheStm = null;
			PreparedStatement insertCacheStm = null;
			PreparedStatement updateCacheStm = null;
			PreparedStatement deleteAllCacheStm = null;
			Map cacheDumpMap = new HashMap();
			CacheManager cacheManager = CacheManagerFactory.getInstance()
					.getCacheManager(appCachekey);
			Map cacheMap = cacheManager.getAllCache();
			conn = cacheDumpDb.getHttpConnection();
			try {
				// Auto-commit is off, so the delete and the inserts become visible together at
				// commit. An error rolls them back and leaves the previous rows in place.
				conn.setAutoCommit(false);
				// A null key means a full rewrite: the table is cleared, then every entry of every
				// cache is inserted again.
				if (cacheGuid == null) {
					deleteAllCacheStm = conn.prepareStatement(DELETEALL_CACHE_SQL);
					deleteAllCacheStm.executeUpdate();
					insertCacheStm = conn.prepareStatement(INSERT_CACHE_SQL);
					// When the manager is disabled, the table is still cleared and that empty
					// state is committed.
					if (cacheManager.isCacheEnabled()) {
						// 将所有缓存数据写入数据库
						Iterator cacheNameIte = cacheMap.keySet().iterator();
						while (cacheNameIte.hasNext()) {
							String cacheName = (String) cacheNameIte.next();
							Cache cache = (Cache) cacheMap.get(cacheName);
							Iterator cacheIte = cache.keySet().iterator();
							while (cacheIte.hasNext()) {
								// Keys are cast to String to fill CACHE_KEY. A failed insert for
								// one entry is logged and the loop moves on to the next entry.
								String cacheKey = (String) cacheIte.next();
								Object cacheValue = cache.get(cacheKey);
								try {
									insertCacheStm.setString(1, cacheName);
									insertCacheStm.setString(2, cacheKey);
									insertCacheStm.setObject(3, cacheValue);
									insertCacheStm.executeUpdate();

									Integer cacheCount = (Integer) cacheDumpMap
											.get(cacheName);
									if (cacheCount == null) {
										cacheCount = new Integer(1);
									} else {
										cacheCount = new Integer(cacheCount
												.intValue() + 1);
									}
									cacheDumpMap.put(cacheName, cacheCount);
								} catch (Exception e) {
									logger.error("", e);
								}
							}
						}
					}
				} else {
					// Single-key mode removes every row with this key under any cache name, then
					// inserts the current value under this cache's own name.
					Cache cache = CacheManagerFactory.getCache(appCachekey,
							updatecacheName);
					String cacheKey = cacheGuid;
					Object cacheValue = cache.get(cacheGuid);
					deleteCacheStm = conn.prepareStatement(DELETE_CACHE_SQL);
					deleteCacheStm.setString(1, cacheGuid);
					deleteCacheStm.executeUpdate();
					insertCacheStm = conn.prepareStatement(INSERT_CACHE_SQL);
					insertCacheStm.setString(1, cache.getName());
					insertCacheStm.setString(2, cacheKey);
					insertCacheStm.setObject(3, cacheValue);
					insertCacheStm.executeUpdate();
				}
				// Only reached when no exception was thrown, so a partly failed single-key update
				// is rolled back rather than committed.
				conn.commit();
			} catch (Exception e) {
				logger.error("", e);
				if (conn != null)
					try {
						conn.rollback();
					} catch (Exception e1) {
					}
			} finally {

				// Statements and the connection are closed whatever the outcome, and close errors
				// are ignored.
				if (deleteAllCacheStm != null)
					try {
						deleteAllCacheStm.close();
					} catch (Exception e) {
					}
				if (deleteCacheStm != null)
					try {
						deleteCacheStm.close();
					} catch (Exception e) {
					}
				if (insertCacheStm != null)
					try {
						insertCacheStm.close();
					} catch (Exception e) {
					}
				if (updateCacheStm != null)
					try {
						insertCacheStm.close();
					} catch (Exception e) {
					}
				if (conn != null)
					try {
						conn.close();
					} catch (Exception e) {
					}
			}

			// Counts are collected only in full-rewrite mode, so a single-key dump logs nothing
			// here.
			Iterator cacheDumpIte = cacheDumpMap.keySet().iterator();
			while (cacheDumpIte.hasNext()) {
				String cacheName = (String) cacheDumpIte.next();
				int cacheCount = ((Integer) cacheDumpMap.get(cacheName))
						.intValue();
				logger.info("Dumped cache data - " + cacheName + "("
						+ cacheCount + ")");
			}
		}

	}

}
