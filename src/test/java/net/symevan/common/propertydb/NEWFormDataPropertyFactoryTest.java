package net.symevan.common.propertydb;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.sql.Connection;
import java.util.*;

import org.junit.Test;

import net.symevan.common.mapdao.MapDAO;
import net.symevan.j2ee.dao.DAOException;

public class NEWFormDataPropertyFactoryTest {

	@Test
	public void storesAFormAndReadsItBack() throws Exception {
		Connection conn = FormBeans.bpm();
		// One factory writes and a fresh one reads, so the values cannot come from instance state.
		new NEWFormDataPropertyFactory("act9", "proc9", "u9", conn, "FORM_PROPS").updatepropertyMap("form9", FormBeans.form("New form").getValueMap());

		NEWFormDataPropertyFactory f = new NEWFormDataPropertyFactory("act9", "proc9", "u9", conn, "FORM_PROPS");
		Map forms = f.getFormMap();
		// getFormMap maps each form id to the key of its property map.
		Map values = f.getPropertyMap("form9", (String) forms.get("form9"));
		FormBeans.assertSame((FormBeans.Form) new FormBeans.Form().setValueMap(values), "New form");
	}

	/** Each form id of an activity leads to its own property map, whatever form was read last. */
	@Test
	public void twoFormsOfOneActivityKeepTheirOwnMaps() throws Exception {
		NEWFormDataPropertyFactory f = new NEWFormDataPropertyFactory("act10", "proc10", "u10", FormBeans.bpm(), "FORM_PROPS");
		f.updatepropertyMap("orderForm", FormBeans.form("Order").getValueMap());
		f.updatepropertyMap("approval", FormBeans.form("Approval").getValueMap());
		// The first form is read after the second was written.
		Map values = f.getPropertyMap("orderForm", f.getPropMapGUID("orderForm"));
		assertEquals("Order", ((FormBeans.Form) new FormBeans.Form().setValueMap(values)).getTitle());
	}

	static Map read(NEWFormDataPropertyFactory f, String formId) throws Exception {
		return f.getPropertyMap(formId, f.getPropMapGUID(formId));
	}

	/** A factory on a connection alone saves, and big numbers and flags come back as stored. */
	@Test
	public void connectionOnlyFactoryKeepsBigIntegersAndBooleans() throws Exception {
		NEWFormDataPropertyFactory f = new NEWFormDataPropertyFactory(FormBeans.bpm(), "FORM_PROPS");
		Map values = new HashMap();
		// This value is beyond the range of long.
		values.put("count", new BigInteger("12345678901234567890"));
		values.put("done", Boolean.TRUE);
		f.updatepropertyMap("newConnOnly", values);
		assertEquals(values, read(f, "newConnOnly"));
	}

	/** Child DAOs in a list get a key and keep their nested maps; a child the database refuses fails the save. */
	@Test
	public void childDAOsAreStoredOrTheSaveFails() throws Exception {
		// This registration is static and stays in place for later tests.
		MapDAO.getChildBeanMap().put("order", FormBeans.Order.class);
		NEWFormDataPropertyFactory f = new NEWFormDataPropertyFactory("act11", "proc11", "u11", FormBeans.bpm(), "FORM_PROPS");
		Map item = new HashMap(), form = new HashMap();
		item.put("customer", "Zhao");
		item.put("note", Collections.singletonMap("text", "urgent"));
		form.put("order", new ArrayList(Arrays.asList(item)));
		f.updatepropertyMap("form11", form);
		Map back = (Map) ((List) read(f, "form11").get("order")).get(0);
		assertEquals("Zhao", back.get("customer"));
		assertNotNull(back.get("orderId"));
		assertEquals("urgent", ((Map) back.get("note")).get("text"));

		// Padding to 60 characters exceeds CUSTOMER's 50.
		item.put("customer", String.format("%60s", "Zhao"));
		// The child must fail both inside a list and on its own.
		for (Object child : new Object[] { form.get("order"), item }) {
			try {
				f.updatepropertyMap("form11", Collections.singletonMap("order", child));
				fail();
			} catch (DAOException expected) {
			}
		}
	}

	/** When the cache database cannot hold the table, the save falls back to the bpm database, child DAOs too. */
	@Test
	public void saveWithoutTheCacheStillStoresChildDAOs() throws Exception {
		// The table name carries a schema prefix.
		NEWFormDataPropertyFactory f = new NEWFormDataPropertyFactory("act12", "proc12", "u12", FormBeans.bpm(), "BPM.FORM_PROPS");
		f.updatepropertyMap("form12", FormBeans.form("No cache").getValueMap());
		FormBeans.assertSame((FormBeans.Form) new FormBeans.Form().setValueMap(read(f, "form12")), "No cache");
	}
}
