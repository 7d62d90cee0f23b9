package net.symevan.common.mapdao;

import static net.symevan.j2ee.dao.DAOTestSupport.*;
import static org.junit.Assert.*;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.symevan.j2ee.dao.DAO;
import net.symevan.j2ee.dao.DAOException;
import net.symevan.j2ee.dao.test.dao.TestBlobDAO;

import org.junit.Test;

public class MapDAOTest {

	public static class Line extends MapDAO {
		private String text;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	public static class Form extends MapDAO {
		private String title;
		private Line head;
		private List<Line> lines;
		private List<TestBlobDAO> comps;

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
	}

	/** A DAO whose setters do not record changes themselves. */
	public static class PlainComp extends DAO {
		private String com_id, com_name;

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

	/** D5: value map and back, clone with new DAO keys, getNewDAOBean records plain setters, AutoFillList. */
	@Test
	public void valueMapCloneAndProxyBeans() throws Exception {
		Form form = new Form();
		form.setTitle("t");
		form.setHead(line("head"));
		form.setLines(new ArrayList<>(Arrays.asList(line("l1"), line("l2"))));
		TestBlobDAO comp = new TestBlobDAO();
		comp.setCom_id("k");
		comp.setCom_name("c");
		form.setComps(new ArrayList<>(Arrays.asList(comp)));
		Map map = new HashMap(form.getValueMap());
		Form back = (Form) new Form().setValueMap(map);
		assertEquals(map, back.getValueMap());
		assertEquals("l2", back.getLines().get(1).getText());
		assertEquals("head", back.getHead().getText());
		assertEquals("c", back.getComps().get(0).getCom_name());

		Form copy = (Form) form.clone();
		assertEquals("t", copy.getTitle());
		assertEquals("l1", copy.getLines().get(0).getText());
		assertEquals("c", copy.getComps().get(0).getCom_name());
		assertNotEquals("k", copy.getComps().get(0).getCom_id());
		assertNotNull(copy.getPropertyId());

		Connection c = db("d5");
		comp(c, "a", "x");
		PlainComp plain = new PlainComp();
		PlainComp bean = DAO.getNewDAOBean(PlainComp.class);
		for (PlainComp p : new PlainComp[] { bean, plain }) {
			p.setConnection(c);
			p.setCom_id("1");
			p.setCom_name(p == bean ? "b" : "c");
			p.update();
		}
		assertEquals("b", query(c, "SELECT COM_NAME FROM CP_COMPONET"));

		List list = new AutoFillList(Line.class);
		assertTrue(list.get(2) instanceof Line);
		assertEquals(3, list.size());
	}
}
