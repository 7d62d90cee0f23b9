package net.symevan.common.propertydb;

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
}
