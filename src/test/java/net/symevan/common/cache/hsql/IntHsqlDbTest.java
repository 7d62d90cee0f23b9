package net.symevan.common.cache.hsql;

import static org.junit.Assert.*;

import java.sql.DatabaseMetaData;

import org.junit.Test;

import net.symevan.common.cache.Cache;
import net.symevan.common.cache.CacheManagerFactory;

public class IntHsqlDbTest {

	@Test
	public void dumpsCachesAndLoadsThemBack() throws Exception {
		Cache forms = CacheManagerFactory.getCache("FormDateCache", "forms");
		Cache users = CacheManagerFactory.getCache("bpm", "users");
		IntHsqlDb db = IntHsqlDb.getNewInstance();
		db.intCache();
		DatabaseMetaData meta = new HsqlDb().getHttpConnection().getMetaData();
		for (String table : new String[] { "BPM_ACTIVITYDEF_PROPERTY", "RISENET_TODO", "OFFICE_WORKFLOWINSTANCEACTORS", "BPM_PROPERFROM_DATE", "CACHE" })
			assertTrue(table, meta.getTables(null, null, table, null).next());

		forms.put("k1", "v1");
		forms.put("k2", Integer.valueOf(2));
		users.put("u1", "Qian");
		db.dumpCache("FormDateCache");
		db.dumpCache("users", "u1", "bpm");
		forms.remove("k1");
		forms.remove("k2");
		users.remove("u1");
		db.intCache();
		assertEquals("v1", forms.get("k1"));
		assertEquals(Integer.valueOf(2), forms.get("k2"));
		assertEquals("Qian", users.get("u1"));

		users.put("u1", "Zhao");
		assertEquals("Qian", db.getCacheByKey("users", "u1", "bpm"));
		assertEquals("Qian", users.get("u1"));
		assertNull(db.getCacheByKey("users", "nobody", "bpm"));
	}
}
