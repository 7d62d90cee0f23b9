/*
 * Checks DAO create, find, update and delete against CP_COMPONET, plus LOB round trips through
 * TestLOBDAO. Generated keys continue past the highest id. Updates write only changed properties,
 * and update(false) with a where clause changes many rows. A second test covers the keyed calls
 * used by the form-property store, a relation join, and the DAOException raised on a duplicate
 * key.
 */
package net.symevan.j2ee.dao;

import static net.symevan.j2ee.dao.DAOTestSupport.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.util.Collections;

import net.symevan.j2ee.dao.test.dao.TestBlobDAO;
import net.symevan.j2ee.dao.test.dao.TestLOBDAO;

import org.junit.Test;

public class DAOTest {

	/** A component joined to its TESTBLOB row by name. */
	public static class CompWithBlob extends TestBlobDAO {
		/**
		 * Joins CP_COMPONET.COM_NAME to TESTBLOB.NAME, so a component is found only when a
		 * TESTBLOB row has its name.
		 */
		protected void setupFields() throws DAOException {
			super.setupFields();
			addRelation("CP_COMPONET", "COM_NAME", "TESTBLOB", "NAME");
		}
	}

	/** Create, find, update of changed properties only, update(false), delete; keys, UUIDs and LOBs. */
	@Test
	public void createFindUpdateDelete() throws Exception {
		Connection c = db("d1");
		// With row 5 present, the next components get 6 and 7.
		c.createStatement().execute("INSERT INTO CP_COMPONET (COM_ID, COM_NAME) VALUES (5, 'old')");
		TestBlobDAO a = comp(c, "a1", "x");
		a.setCom_pkg(new DAO.BlobImpl(new ByteArrayInputStream(new byte[] { 1, 2, 3 })));
		a.update();
		assertEquals("6", a.getCom_id());
		assertEquals("7", comp(c, "a2", "x").getCom_id());

		TestBlobDAO key = new TestBlobDAO();
		key.setConnection(c);
		key.setCom_id("6");
		// stale and other hold the same row. other changes only the description and stale only the
		// name, and the expected "6,b1,desc,x" keeps both, so each update writes only its changed
		// column.
		TestBlobDAO stale = (TestBlobDAO) key.findByPrimaryKey();
		assertEquals("a1", stale.getCom_name());
		assertArrayEquals(new byte[] { 1, 2, 3 }, stale.getCom_pkg().getBytes(1, 3));
		TestBlobDAO other = (TestBlobDAO) key.findByPrimaryKey();
		other.setCom_desc("desc");
		other.update();
		stale.setCom_name("b1");
		stale.update();
		assertEquals("6,b1,desc,x", query(c, "SELECT COM_ID, COM_NAME, COM_DESC, COM_SUBMITTER FROM CP_COMPONET WHERE COM_ID = '6'"));

		TestBlobDAO where = new TestBlobDAO();
		where.setConnection(c);
		where.setWhereClause("COM_NAME LIKE 'a%'");
		where.setCom_submitter("y");
		where.update(false);
		// Only a2 (row 7) still matches 'a%', since row 6 is now b1, so only row 7 gets submitter
		// "y".
		assertEquals("5,null;6,x;7,y", query(c, "SELECT COM_ID, COM_SUBMITTER FROM CP_COMPONET ORDER BY COM_ID"));

		assertEquals(1, key.delete());
		assertNull(key.findByPrimaryKey());

		TestLOBDAO lob = new TestLOBDAO();
		lob.setConnection(c);
		lob.setDesc(new StringReader("文本 text"));
		lob.setPic(new ByteArrayInputStream(new byte[] { 9, 8, 7 }));
		lob.create();
		// 36 characters is the hyphenated UUID form of the generated key.
		assertEquals(36, lob.getName().length());
		TestLOBDAO back = (TestLOBDAO) lob.findByPrimaryKey();
		// text and bytes read the returned reader and stream back into a String and a byte array.
		assertEquals("文本 text", DAO.text(back.getDesc()));
		assertArrayEquals(new byte[] { 9, 8, 7 }, DAO.bytes(back.getPic()));
	}

	/** The keyed access the form-property store rests on; a duplicate key comes back as DAOException. */
	@Test
	public void keyedAccessAndDuplicateKey() throws Exception {
		Connection c = db("d1k");
		comp(c, "a", "x");
		comp(c, "b", "y");
		TestBlobDAO dao = new TestBlobDAO();
		dao.setConnection(c);
		assertEquals("com_id", dao.getPrimaryKeys());
		dao.setPrimaryKeyValue("2");
		assertTrue(dao.isInDBbyMapDAO());
		assertEquals("b", ((TestBlobDAO) dao.findByPrimaryKeyByMapDAO()).getCom_name());
		dao.setPrimaryKeyValue("3");
		assertFalse(dao.isInDBbyMapDAO());
		assertNull(dao.findByPrimaryKeyByMapDAO());

		dao.setPrimaryKeyValue(null);
		dao.setCom_submitter("x");
		// With a null set, rows with submitter x give key "1". With the set {"2"}, no key comes
		// back.
		assertEquals(Collections.singleton("1"), dao.findPrimaryKey(null, "com_id"));
		assertEquals(Collections.emptySet(), dao.findPrimaryKey(Collections.singleton("2"), "com_id"));

		// the key lookup keeps the relation: "a" has no TESTBLOB row
		c.createStatement().execute("INSERT INTO TESTBLOB (NAME) VALUES ('b'), ('c')");
		CompWithBlob joined = new CompWithBlob();
		joined.setConnection(c);
		joined.setCom_id("1");
		// Component 1 is "a", which has no TESTBLOB row, so the join finds nothing.
		assertNull(joined.findByPrimaryKey());
		joined.setCom_id("2");
		assertEquals("b", ((TestBlobDAO) joined.findByPrimaryKey()).getCom_name());

		// Key 1 is already taken, so the insert fails and its SQL shows in the exception message.
		dao.setCom_id("1");
		try {
			dao.create();
			fail("duplicate key");
		} catch (DAOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("INSERT INTO CP_COMPONET"));
		}
	}
}
