package net.symevan.common.propertydb;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.util.Map;

import org.junit.Test;

public class NEWFormDataPropertyFactoryTest {

	@Test
	public void storesAFormAndReadsItBack() throws Exception {
		Connection conn = FormBeans.bpm();
		new NEWFormDataPropertyFactory("act9", "proc9", "u9", conn, "FORM_PROPS").updatepropertyMap("form9", FormBeans.form("New form").getValueMap());

		NEWFormDataPropertyFactory f = new NEWFormDataPropertyFactory("act9", "proc9", "u9", conn, "FORM_PROPS");
		Map forms = f.getFormMap();
		Map values = f.getPropertyMap("form9", (String) forms.get("form9"));
		FormBeans.assertSame((FormBeans.Form) new FormBeans.Form().setValueMap(values), "New form");
	}

	/** C4: each form id of an activity leads to its own property map, whatever form was read last. */
	@Test
	public void twoFormsOfOneActivityKeepTheirOwnMaps() throws Exception {
		NEWFormDataPropertyFactory f = new NEWFormDataPropertyFactory("act10", "proc10", "u10", FormBeans.bpm(), "FORM_PROPS");
		f.updatepropertyMap("orderForm", FormBeans.form("Order").getValueMap());
		f.updatepropertyMap("approval", FormBeans.form("Approval").getValueMap());
		Map values = f.getPropertyMap("orderForm", f.getPropMapGUID("orderForm"));
		assertEquals("Order", ((FormBeans.Form) new FormBeans.Form().setValueMap(values)).getTitle());
	}
}
