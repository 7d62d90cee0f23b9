package net.symevan.common.cache;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import net.symevan.common.CommonConfig;

public class CacheManagerFactoryTest {

	@Test
	public void cachesPerApplicationAndName() {
		Cache forms = CacheManagerFactory.getCache("FormDateCache", "forms");
		forms.put("k", "v");
		assertSame(forms, CacheManagerFactory.getCache("FormDateCache", "forms"));
		assertEquals("v", CacheManagerFactory.getCache("FormDateCache", "forms").get("k"));
		Cache users = CacheManagerFactory.getCache("FormDateCache", "users");
		Cache otherApp = CacheManagerFactory.getCache("bpm", "forms");
		assertNotSame(forms, users);
		assertNotSame(forms, otherApp);
		assertFalse(otherApp.containsKey("k"));

		CacheManager manager = CacheManagerFactory.getInstance().getCacheManager("FormDateCache");
		assertEquals(2, manager.getAllCache().size());
		assertSame(users, manager.getAllCache().get("users"));
		assertTrue(manager.isCacheEnabled());
		assertFalse(CacheManagerFactory.getInstance().getCacheManager("noSuchApp").isCacheEnabled());
		assertEquals(1048576, forms.getMaxCacheSize());
		assertEquals(3600000, forms.getMaxLifetime());

		assertEquals(Arrays.asList("FormDateCache", "bpm"), Arrays.asList(CommonConfig.getValues("FormDateCacheName")));
		assertNull(CommonConfig.getValue("noSuchKey"));
		assertEquals(0, CommonConfig.getValues("noSuchKey").length);
	}
}
