/*
 * Checks that PropertyBeanManager and FormDataPropertyFactory store forms in the bpm database
 * under an activity, read them back, delete them, mirror rows into the cache database, and fill
 * the propCache. The manager writes inside DbManager's transaction. Tests end it with
 * endTransaction(true) to commit or false to roll back, then build a new manager to see what was
 * committed. rows counts one activity's rows in BPM_PROPERFROM_DATE on any connection, so bpm and
 * cache counts can be compared.
 */
package net.symevan.common.propertydb;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import net.symevan.bpm.engine.database.DbManager;
import net.symevan.common.cache.Cache;
import net.symevan.common.cache.CacheManagerFactory;
import net.symevan.common.cache.hsql.HsqlDb;
import net.symevan.common.mapdao.MapDAO;
import net.symevan.j2ee.dao.DAOException;

public class PropertyBeanFactoryTest {

	/**
	 * Builds a manager for the given activity with a fixed process and user, so tests differ only
	 * by activity id.
	 */
	static PropertyBeanManager manager(String act) throws Exception {
		return PropertyBeanFactory.getPropertyBeanManage(act, "proc1", "u1", null);
	}

	static int rows(Connection c, String act) throws Exception {
		// rs.next() moves the cursor onto the single COUNT row before getInt reads it.
		ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM BPM_PROPERFROM_DATE WHERE ACTIVITYINSTID = '" + act + "'");
		rs.next();
		return rs.getInt(1);
	}

	@Test
	public void storesAFormReadsItBackAndDeletesIt() throws Exception {
		// Opening bpm once makes sure FORM_ORDER exists before the form's Order child is saved.
		FormBeans.bpm().close();
		manager("act1").updateProperty(FormBeans.form("Order form"), "form1");
		DbManager.getInstance().endTransaction(true);

		PropertyBeanManager m = manager("act1");
		assertTrue(m.isIndb("form1"));
		assertFalse(m.isIndb("form2"));
		// propMap holds one entry per stored form id, so one form gives size 1.
		assertEquals(1, m.getPropMap().size());
		FormBeans.assertSame((FormBeans.Form) m.getMapDAO(new FormBeans.Form(), "form1"), "Order form");
		// the rows were mirrored in the cache database
		Connection bpm = FormBeans.bpm(), cache = new HsqlDb().getPFConnection();
		// A stored form spans many rows, more than ten for this one, and the cache holds the same
		// number.
		assertTrue(rows(bpm, "act1") > 10);
		assertEquals(rows(bpm, "act1"), rows(cache, "act1"));

		m.deleteProperty();
		DbManager.getInstance().endTransaction(true);
		m = manager("act1");
		assertFalse(m.isIndb("form1"));
		assertTrue(m.getPropMap().isEmpty());
		// After the delete, getMapDAO still returns a bean, only without values, so the title is
		// null.
		assertNull(((FormBeans.Form) m.getMapDAO(new FormBeans.Form(), "form1")).getTitle());
		DbManager.getInstance().endTransaction(false);

		// The rollback discards this save, so a fresh manager must not find form1.
		manager("act2").updateProperty(FormBeans.form("Dropped"), "form1");
		DbManager.getInstance().endTransaction(false);
		assertFalse(manager("act2").isIndb("form1"));
		DbManager.getInstance().endTransaction(false);
	}

	/** A second form stored for the same activity does not take the place of the first. */
	@Test
	public void twoFormsOfOneActivityKeepTheirOwnValues() throws Exception {
		FormBeans.bpm().close();
		PropertyBeanManager m = manager("act7");
		m.updateProperty(FormBeans.form("Order"), "orderForm");
		m.updateProperty(FormBeans.form("Approval"), "approval");
		// Read before any commit, so the manager itself must keep the first form's values after
		// the second save.
		assertEquals("Order", ((FormBeans.Form) m.getMapDAO(new FormBeans.Form(), "orderForm")).getTitle());
		DbManager.getInstance().endTransaction(true);
		m = manager("act7");
		assertEquals("Approval", ((FormBeans.Form) m.getMapDAO(new FormBeans.Form(), "approval")).getTitle());
		assertEquals("Order", ((FormBeans.Form) m.getMapDAO(new FormBeans.Form(), "orderForm")).getTitle());
		DbManager.getInstance().endTransaction(false);
	}

	@Test
	public void intCacheListsTheStoredFormsInPropCache() throws Exception {
		Connection conn = FormBeans.bpm();
		manager("act5").updateProperty(FormBeans.form("A"), "form5");
		manager("act6").updateProperty(FormBeans.form("B"), "form5");
		DbManager.getInstance().endTransaction(true);
		// Each propMap value is the id that form is stored under. The same form id under two
		// activities gives two ids.
		String id5 = manager("act5").getPropMap().get("form5"), id6 = manager("act6").getPropMap().get("form5");
		DbManager.getInstance().endTransaction(false);

		PropertyBeanFactory.intCache(conn, "form5");
		ResultSet rs = new HsqlDb().getHttpConnection().getMetaData().getTables(null, null, "RISENET_TODO", null);
		assertTrue(rs.next());

		// After intCache the propCache must hold exactly these two forms, keyed by their ids.
		new IntTaskPropertySPBean(conn).intCache(true, "form5");
		Cache propCache = CacheManagerFactory.getCache("FormDateCache", "propCache");
		assertEquals(2, propCache.getCacheSize());
		assertTrue(propCache.containsKey(id5) && propCache.containsKey(id6));
	}

	/** A second manager built in a transaction leaves the first one's writes to the rollback. */
	@Test
	public void aRolledBackFormStaysOutWhenAnotherManagerIsBuilt() throws Exception {
		FormBeans.bpm().close();
		manager("act8").updateProperty(FormBeans.form("Dropped"), "form8");
		// Building act9's manager must not commit act8's pending write, or the rollback could not
		// remove it.
		manager("act9");
		DbManager.getInstance().endTransaction(false);
		assertFalse(manager("act8").isIndb("form8"));
		DbManager.getInstance().endTransaction(false);
	}

	/** A factory on a connection alone stores a form and reads back its Boolean and BigInteger values. */
	@Test
	public void readsBackBooleanAndBigIntegerValues() throws Exception {
		FormDataPropertyFactory f = new FormDataPropertyFactory(FormBeans.bpm());
		Map<String, Object> form = new HashMap<String, Object>();
		form.put("flag", Boolean.TRUE);
		form.put("big", new BigInteger("12345678901234567890"));
		f.updatepropertyMap("form12", form);
		Map values = f.getPropertyMap("form12", f.getPropMapGUID("form12"));
		assertEquals(Boolean.TRUE, values.get("flag"));
		assertEquals(new BigInteger("12345678901234567890"), values.get("big"));
	}

	/** A save whose cache table cannot be made still looks up its child DAO keys in the database. */
	@Test
	public void saveWithoutTheCacheStillStoresChildDAOs() throws Exception {
		// A schema-qualified table name is passed here. The save and the read must still succeed.
		FormDataPropertyFactory f = new FormDataPropertyFactory("act13", "proc13", "u13", FormBeans.bpm(), "BPM.FORM_PROPS", false);
		f.updatepropertyMap("form13", FormBeans.form("No cache").getValueMap());
		FormBeans.assertSame((FormBeans.Form) new FormBeans.Form().setValueMap(f.getPropertyMap("form13", f.getPropMapGUID("form13"))), "No cache");
	}

	static Map<String, Object> order(String customer) {
		Map<String, Object> order = new HashMap<String, Object>();
		order.put("customer", customer);
		return order;
	}

	/** Child DAO rows without a key get one, and a failed child DAO write is reported. */
	@Test
	public void childDAOsGetAKeyAndTheirFailuresAreReported() throws Exception {
		// The child bean map is static, so these registrations stay in place for every later test
		// in the same run.
		MapDAO.getChildBeanMap().put("order", FormBeans.Order.class);
		MapDAO.getChildBeanMap().put("orders", FormBeans.Order.class);
		FormDataPropertyFactory f = new FormDataPropertyFactory("act11", "proc11", "u11", FormBeans.bpm());
		Map<String, Object> form = new HashMap<String, Object>();
		form.put("orders", new ArrayList<Object>(Arrays.asList(order("Zhao"))));
		f.updatepropertyMap("form11", form);
		Map stored = (Map) ((List) f.getPropertyMap("form11", f.getPropMapGUID("form11")).get("orders")).get(0);
		assertEquals("Zhao", stored.get("customer"));
		assertNotNull(stored.get("orderId"));

		// 60 characters exceed CUSTOMER's 50, so the child insert fails. The test first expects
		// DAOException from the list child and then from the single child.
		String tooLong = String.format("%60s", "Sun");
		form.put("orders", new ArrayList<Object>(Arrays.asList(order(tooLong))));
		try {
			f.updatepropertyMap("form11", form);
			fail("a failed list child write");
		} catch (DAOException expected) {
		}
		// With orders removed, only the single child is left to fail.
		form.remove("orders");
		form.put("order", order(tooLong));
		try {
			f.updatepropertyMap("form11", form);
			fail("a failed child write");
		} catch (DAOException expected) {
		}
	}

	/** deleteProperty(false, ...) leaves the stored rows alone; intCache keeps each stored form's values. */
	@Test
	public void deleteWithoutDbKeepsTheRowsAndIntCacheKeepsTheValues() throws Exception {
		Connection conn = FormBeans.bpm();
		manager("act18").updateProperty(FormBeans.form("Kept"), "form18");
		DbManager.getInstance().endTransaction(true);
		int stored = rows(conn, "act18");
		PropertyBeanManager m = manager("act18");
		String id = m.getPropMap().get("form18");
		// With false the rows stay: the count taken before must match after the commit.
		m.deleteProperty(false, "form18");
		DbManager.getInstance().endTransaction(true);
		assertEquals(stored, rows(conn, "act18"));

		new IntTaskPropertySPBean(conn).intCache(false, "form18");
		// remove returns the cached map and also clears the entry.
		assertEquals("Kept", ((Map) CacheManagerFactory.getCache("FormDateCache", "propCache").remove(id)).get("title"));
	}
}
