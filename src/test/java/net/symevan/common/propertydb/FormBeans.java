/*
 * Shared fixtures for the property-factory tests: a Form bean tree, a builder that fills every
 * property with fixed values, a checker for those values, and a connection to the "bpm" database
 * with FORM_ORDER ready. Tests build a form with form(), store its value map, read it back and
 * pass it to assertSame with the same title. form and assertSame must therefore change together.
 */
package net.symevan.common.propertydb;

import java.sql.Connection;
import java.util.List;

import net.symevan.common.database.ConnectionManagerFactory;
import net.symevan.common.mapdao.MapDAO;
import net.symevan.j2ee.dao.DAO;
import net.symevan.j2ee.dao.DAOException;

/** A workflow form bean and its parts, stored by the property factories; FORM_ORDER holds its child DAO. */
public class FormBeans {

	/**
	 * The properties span Integer, Long, a nested MapDAO, a list of MapDAO, a String array and a
	 * DAO child. Each one needs its own conversion when stored.
	 */
	public static class Form extends MapDAO {
		private String title;
		private Integer amount;
		private Long orderNo;
		private Address address;
		private List<Line> lines;
		private String[] tags;
		private Order order;
		public String getTitle() { return title; }
		public void setTitle(String v) { title = v; }
		public Integer getAmount() { return amount; }
		public void setAmount(Integer v) { amount = v; }
		public Long getOrderNo() { return orderNo; }
		public void setOrderNo(Long v) { orderNo = v; }
		public Address getAddress() { return address; }
		public void setAddress(Address v) { address = v; }
		public List<Line> getLines() { return lines; }
		public void setLines(List<Line> v) { lines = v; }
		public String[] getTags() { return tags; }
		public void setTags(String[] v) { tags = v; }
		public Order getOrder() { return order; }
		public void setOrder(Order v) { order = v; }
	}

	public static class Address extends MapDAO {
		private String city;
		public String getCity() { return city; }
		public void setCity(String v) { city = v; }
	}

	public static class Line extends MapDAO {
		private String item;
		public String getItem() { return item; }
		public void setItem(String v) { item = v; }
	}

	/**
	 * Unlike the other parts this is a plain DAO on FORM_ORDER with orderId as key. Its setters
	 * fire the change with old and new value before assigning, so an update knows which columns
	 * changed.
	 */
	public static class Order extends DAO {
		private String orderId;
		private String customer;
		public String getOrderId() { return orderId; }
		public void setOrderId(String v) { firePropertyChange("orderId", orderId, v); orderId = v; }
		public String getCustomer() { return customer; }
		public void setCustomer(String v) { firePropertyChange("customer", customer, v); customer = v; }
		protected void setupFields() throws DAOException {
			addField("orderId", "ORDER_ID");
			addField("customer", "CUSTOMER");
			setTableName("FORM_ORDER");
			addKey("orderId");
		}
	}

	static Line line(String item) {
		Line l = new Line();
		l.setItem(item);
		return l;
	}

	/**
	 * Every value set here is checked one for one by assertSame.
	 */
	static Form form(String title) {
		Form f = new Form();
		f.setTitle(title);
		f.setAmount(42);
		f.setOrderNo(900001L);
		f.setAddress(new Address());
		f.getAddress().setCity("Xi'an");
		f.setLines(new java.util.ArrayList<Line>(java.util.Arrays.asList(line("pen"), line("ink"))));
		f.setTags(new String[] { "a", "b", "c" });
		f.setOrder(new Order());
		f.getOrder().setOrderId("O-1");
		f.getOrder().setCustomer("Qian");
		return f;
	}

	/**
	 * Called as FormBeans.assertSame, so it does not clash with the JUnit method of that name.
	 * Tags are compared element by element because arrays have no value equality.
	 */
	static void assertSame(Form f, String title) {
		org.junit.Assert.assertEquals(title, f.getTitle());
		org.junit.Assert.assertEquals(Integer.valueOf(42), f.getAmount());
		org.junit.Assert.assertEquals(Long.valueOf(900001), f.getOrderNo());
		org.junit.Assert.assertEquals("Xi'an", f.getAddress().getCity());
		org.junit.Assert.assertEquals(2, f.getLines().size());
		org.junit.Assert.assertEquals("pen", f.getLines().get(0).getItem());
		org.junit.Assert.assertEquals("ink", f.getLines().get(1).getItem());
		org.junit.Assert.assertArrayEquals(new String[] { "a", "b", "c" }, f.getTags());
		org.junit.Assert.assertEquals("O-1", f.getOrder().getOrderId());
		org.junit.Assert.assertEquals("Qian", f.getOrder().getCustomer());
	}

	/** A connection to the bpm database (its settings' default) holding FORM_ORDER. */
	static Connection bpm() throws Exception {
		// The settings under the name "bpm" choose which database this connects to.
		Connection c = ConnectionManagerFactory.getInstance().getConnectionManager("bpm").getConnection();
		// next() is false when no table matches the name FORM_ORDER, so the table is created once
		// and reused by later calls. CUSTOMER holds 50 characters, and tests use a 60-character
		// name to make the insert fail.
		if (!c.getMetaData().getTables(null, null, "FORM_ORDER", null).next())
			c.createStatement().execute("CREATE TABLE FORM_ORDER (ORDER_ID VARCHAR(64) PRIMARY KEY, CUSTOMER VARCHAR(50))");
		return c;
	}
}
