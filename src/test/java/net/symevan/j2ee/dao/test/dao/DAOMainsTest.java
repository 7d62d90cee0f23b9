package net.symevan.j2ee.dao.test.dao;

import static net.symevan.j2ee.dao.DAOTestSupport.*;
import static org.junit.Assert.*;

import java.sql.Connection;

import org.junit.Test;

public class DAOMainsTest {

	/** Both mains run as written against the DB2 stand-in and leave the row they write. */
	@Test
	public void mainsRunAgainstTheDb2StandIn() throws Exception {
		Connection c = db("itjsroae");
		// main writes to this same database, so it is opened and seeded with row 9 first. The
		// assertion expects a single row afterwards.
		c.createStatement().execute("INSERT INTO CP_COMPONET (COM_ID, COM_NAME) VALUES (9, 'n')");
		TestBlobDAO.main(new String[0]);
		assertEquals("1,2342-432-423-42-234-234-24232-4324232,n", query(c, "SELECT COM_ID, COM_UUID, COM_NAME FROM CP_COMPONET"));

		TestLOBDAO.main(new String[0]);
		// TestLOBDAO main writes to database "mydb" and sets only NAME.
		assertEquals("qian,null,null", query(db("mydb"), "SELECT NAME, DESC, PIC FROM TESTBLOB"));
	}
}
