/*
 * Checks how MapDAO beans turn into a value map and back, how they clone with fresh child DAO
 * keys, how DAO.getNewDAOBean records setter calls, how AutoFillList grows, and how findValueSet
 * looks values up through child DAOs. Line and Form are bean trees built only from getters and
 * setters. PlainComp is a DAO whose setters record nothing, so it shows what the proxy bean adds.
 * Each test opens its own database through DAOTestSupport.db, seeds CP_COMPONET with comp, and
 * then compares stored rows or bean values.
 */
package net.symevan.common.mapdao;

import static net.symevan.j2ee.dao.DAOTestSupport.*;
import static org.junit.Assert.*;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.symevan.j2ee.dao.DAO;
import net.symevan.j2ee.dao.DAOException;
import net.symevan.j2ee.dao.test.dao.TestBlobDAO;

import org.junit.Test;

public class MapDAOTest {

	/**
	 * The child bean used both as the single head and as each element of lines.
	 */
	public static class Line extends MapDAO {
		private String text;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	/**
	 * Covers every child shape the value map must carry: a plain value, one MapDAO child, a list
	 * of MapDAO children, a list of TestBlobDAO children and one TestBlobDAO.
	 */
	public static class Form extends MapDAO {
		private String title;
		private Line head;
		private List<Line> lines;
		private List<TestBlobDAO> comps;
		private TestBlobDAO lead;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public Line getHead() {
			return head;
		}

		public void setHead(Line head) {
			this.head = head;
		}

		public List<Line> getLines() {
			return lines;
		}

		public void setLines(List<Line> lines) {
			this.lines = lines;
		}

		public List<TestBlobDAO> getComps() {
			return comps;
		}

		public void setComps(List<TestBlobDAO> comps) {
			this.comps = comps;
		}

		public TestBlobDAO getLead() {
			return lead;
		}

		public void setLead(TestBlobDAO lead) {
			this.lead = lead;
		}
	}

	/** A DAO whose setters do not record changes themselves. */
	public static class PlainComp extends DAO {
		private String com_id, com_name;
		private boolean flag;

		public String getCom_id() {
			return com_id;
		}

		public void setCom_id(String com_id) {
			this.com_id = com_id;
		}

		public String getCom_name() {
			return com_name;
		}

		public void setCom_name(String com_name) {
			this.com_name = com_name;
		}

		public boolean isFlag() {
			return flag;
		}

		public void setFlag(boolean flag) {
			this.flag = flag;
		}

		/**
		 * Only com_id and com_name get columns. flag has none, so on the proxy bean setFlag must
		 * still act as a plain setter (see the end of the first test).
		 */
		protected void setupFields() throws DAOException {
			addField("com_id", "COM_ID");
			addField("com_name", "COM_NAME");
			setTableName("CP_COMPONET");
			addKey("com_id");
		}
	}

	private static Line line(String text) {
		Line line = new Line();
		line.setText(text);
		return line;
	}

	/** Value map and back, clone with new DAO keys, getNewDAOBean records plain setters, AutoFillList. */
	@Test(timeout = 20000)
	public void valueMapCloneAndProxyBeans() throws Exception {
		Form form = new Form();
		form.setTitle("t");
		form.setHead(line("head"));
		form.setLines(new ArrayList<>(Arrays.asList(line("l1"), line("l2"))));
		TestBlobDAO comp = new TestBlobDAO();
		comp.setCom_id("k");
		comp.setCom_name("c");
		form.setComps(new ArrayList<>(Arrays.asList(comp)));
		TestBlobDAO lead = new TestBlobDAO();
		lead.setCom_id("m");
		form.setLead(lead);
		// The HashMap copy keeps the expected entries fixed while back is filled and changed
		// later.
		Map map = new HashMap(form.getValueMap());
		Form back = (Form) new Form().setValueMap(map);
		// An equal map after the round trip means setValueMap reads every key that getValueMap
		// writes, for each child shape.
		assertEquals(map, back.getValueMap());
		assertEquals("l2", back.getLines().get(1).getText());
		assertEquals("head", back.getHead().getText());
		assertEquals("c", back.getComps().get(0).getCom_name());
		// a second setValueMap replaces the children, a property set to null leaves the map
		assertEquals(2, ((Form) back.setValueMap(map)).getLines().size());
		back.setTitle(null);
		assertNull(back.getValueMap().get("title"));

		// Plain values and children are copied, but each TestBlobDAO child in the copy gets a new
		// key: "k" and "m" must differ in the copy and stay the same in the source.
		Form copy = (Form) form.clone();
		assertEquals("t", copy.getTitle());
		assertEquals("l1", copy.getLines().get(0).getText());
		assertEquals("c", copy.getComps().get(0).getCom_name());
		assertNotEquals("k", copy.getComps().get(0).getCom_id());
		assertNotEquals("m", copy.getLead().getCom_id());
		// the source keeps its children's keys
		assertEquals("k", comp.getCom_id());
		assertEquals("m", lead.getCom_id());
		assertNotNull(copy.getPropertyId());

		// comp inserts component "a" as row 1, which both beans below update.
		Connection c = db("d5");
		comp(c, "a", "x");
		PlainComp plain = new PlainComp();
		PlainComp bean = DAO.getNewDAOBean(PlainComp.class);
		// bean writes "b" first, then plain writes "c". The query still reads "b", so update on
		// plain found no recorded change to write, while the proxy bean's setters were recorded.
		for (PlainComp p : new PlainComp[] { bean, plain }) {
			p.setConnection(c);
			p.setCom_id("1");
			p.setCom_name(p == bean ? "b" : "c");
			p.update();
		}
		assertEquals("b", query(c, "SELECT COM_NAME FROM CP_COMPONET"));
		bean.setFlag(true);
		assertTrue(bean.isFlag());

		// get past the end fills the gap with new Line instances: get(2) on an empty list leaves
		// three elements.
		List list = new AutoFillList(Line.class);
		assertTrue(list.get(2) instanceof Line);
		assertEquals(3, list.size());
		assertThrows(IllegalArgumentException.class, () -> new AutoFillList(Integer.class).get(0));
	}

	/** findValueSet: a DAO list child looks its keys up, a process key reads the _PROCESS table each time, the caller's connection stays open. */
	@Test
	public void findValueSetThroughDaoChildren() throws Exception {
		// Components a and b get ids 1 and 2 in insertion order.
		Connection c = db("d5f");
		comp(c, "a", "x");
		comp(c, "b", "x");
		// Links a component name to a process instance id. Only "a" has a row.
		c.createStatement().execute("CREATE TABLE CP_COMPONET_PROCESS (COM_NAME VARCHAR(20), PROCESSINSTID VARCHAR(20))");
		c.createStatement().execute("INSERT INTO CP_COMPONET_PROCESS VALUES ('a', 'p1')");
		Form form = new Form();
		TestBlobDAO comp = new TestBlobDAO();
		comp.setCom_name("b");
		form.setComps(new ArrayList<>(Arrays.asList(comp)));
		// The child carries only com_name "b", so its com_id "2" must be looked up in CP_COMPONET.
		assertEquals(Collections.singleton("2"), form.findValueSet(null, c, "com_id"));

		form = new Form();
		form.setLead(new TestBlobDAO());
		form.getLead().setCom_name("a");
		// Two calls must return the same set, so the first call leaves nothing behind that changes
		// the second.
		for (int i = 0; i < 2; i++)
			assertEquals(Collections.singleton("p1"), form.findValueSet(null, c, "processinstId"));
		assertFalse(c.isClosed());
	}
}
