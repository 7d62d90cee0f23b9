/*
 * Checks DAOFactory's query by example on CP_COMPONET. The example TestBlobDAO's set properties,
 * where clause and order-by shape find; findAll drops the property filter; batchDelete removes the
 * matching rows.
 */
package net.symevan.j2ee.dao;

import static net.symevan.j2ee.dao.DAOTestSupport.*;
import static org.junit.Assert.*;

import java.sql.Connection;
import java.util.List;

import net.symevan.j2ee.dao.test.dao.TestBlobDAO;

import org.junit.Test;

public class DAOFactoryTest {

	private static String names(List list) {
		StringBuilder s = new StringBuilder();
		for (Object o : list)
			s.append(((TestBlobDAO) o).getCom_name()).append(' ');
		return s.toString().trim();
	}

	/** Find by example (non-null properties, where clause, order by), findAll (no example), findByPrimaryKey, batchDelete. */
	@Test
	public void findByExampleAndBatchDelete() throws Exception {
		Connection c = db("d2");
		// Components a to d get ids 1 to 4. Only d has submitter "y".
		for (String n : "a b c d".split(" "))
			comp(c, n, n.equals("d") ? "y" : "x");
		TestBlobDAO example = new TestBlobDAO();
		DAOFactory factory = new DAOFactory(c, example);
		example.setCom_submitter("x");
		example.setWhereClause("COM_NAME <> 'b'");
		example.addOrderBy("com_name", false);
		assertEquals("c a", names(factory.find()));
		// The where clause and order still apply, so b stays out, but the submitter filter is
		// gone: "d c a".
		assertEquals("d c a", names(factory.findAll()));
		example.setCom_id("2");
		assertEquals("b", ((TestBlobDAO) factory.findByPrimaryKey()).getCom_name());
		example.setCom_id(null);
		// Submitter x and COM_NAME <> 'b' match a and c, so 2 rows go and b and d remain.
		assertEquals(2, factory.batchDelete());
		assertEquals("2,b;4,d", query(c, "SELECT COM_ID, COM_NAME FROM CP_COMPONET ORDER BY COM_ID"));

		// the factory queries through its own connection, whatever the DAO holds
		Connection other = db("d2other");
		comp(other, "z", "x");
		example.setConnection(other);
		example.resetOrderBy();
		example.setWhereClause(null);
		// With no where clause and no order, c's rows with submitter x leave only b.
		assertEquals("b", names(factory.find()));
		assertEquals("z", names(new DAOFactory(other, example).find()));
		assertSame(other, example.getConnection());
	}
}
