/*
 * Round-trips a DBTrans XML document through each unmarshal source (file, byte stream, reader) and
 * checks every parse with one shared helper. It then marshals the tree back with an indent,
 * reparses the text, and compares the reader output with the byte-stream output. validate is
 * exercised on trees built incomplete by hand, and the text of the returned report is compared.
 * ParamTypes is checked in both directions between type names and java.sql.Types codes, including
 * the mappings that lose detail and the types it rejects.
 */
package net.symevan.j2ee.jdbc.dbdata;

import static org.junit.Assert.*;

import java.io.*;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Types;

import org.junit.Test;

public class DBTransTest {
	/**
	 * One plain Sql operation and one PreparedSql with two params: an INTEGER with data and a
	 * VARCHAR flagged isNull with no ObjectData. The escaped &lt; must come back as < when read,
	 * and the comment must survive marshalling.
	 */
	static final String XML = "<?xml version=\"1.0\"?>\n<DBTrans>\n <ConnectionLocator>jdbc/bpm</ConnectionLocator>\n"
			+ " <!-- plain -->\n <Operation><Sql>delete from T where A &lt; 3</Sql></Operation>\n"
			+ " <Operation><PreparedSql><ParamedSql>insert into T values(?, ?)</ParamedSql><Params>\n"
			+ "  <Param type=\"INTEGER\"><Index>1</Index><ObjectData>7</ObjectData></Param>\n"
			+ "  <Param type=\"VARCHAR\" isNull=\"TRUE\"><Index>2</Index></Param>\n"
			+ " </Params></PreparedSql></Operation>\n</DBTrans>\n";

	/**
	 * Expectations for every parse of XML: each operation holds exactly one of Sql or PreparedSql,
	 * and an absent isNull attribute reads as null rather than a default. A complete tree
	 * validates to null.
	 */
	static void check(DBTrans t) {
		assertEquals("jdbc/bpm", t.getConnectionLocatorText());
		assertEquals(2, t.getOperationCount());
		assertEquals("delete from T where A < 3", t.getOperation(0).getSqlText());
		assertNull(t.getOperation(0).getPreparedSql());
		PreparedSql ps = t.getOperation(1).getPreparedSql();
		assertNull(t.getOperation(1).getSql());
		assertEquals("insert into T values(?, ?)", ps.getParamedSqlText());
		Param[] p = ps.getParams().getParam();
		assertEquals(2, p.length);
		assertEquals("INTEGER", p[0].getType());
		assertNull(p[0].getIsNull());
		assertEquals("1", p[0].getIndexText());
		assertEquals("7", p[0].getObjectDataText());
		assertEquals("VARCHAR", p[1].getType());
		assertEquals("TRUE", p[1].getIsNull());
		assertEquals("2", p[1].getIndexText());
		assertNull(p[1].getObjectData());
		assertNull(t.validate(false));
	}

	@Test
	public void unmarshalValidateMarshal() throws Exception {
		// The temp file gets the same UTF-8 bytes as the stream overload, so all three unmarshal
		// paths see identical text.
		File f = File.createTempFile("dbtrans", ".xml");
		f.deleteOnExit();
		Files.write(f.toPath(), XML.getBytes("UTF-8"));
		check(DBTrans.unmarshal(f));
		check(DBTrans.unmarshal(new ByteArrayInputStream(XML.getBytes("UTF-8"))));
		DBTrans t = DBTrans.unmarshal(new StringReader(XML));
		check(t);
		StringWriter w = new StringWriter();
		// Marshalling with a two-space indent must keep both the comment and the escaping of <,
		// and reparsing that text must pass check again.
		t.marshal(w, "  ");
		String text = w.toString();
		assertTrue(text, text.contains("<!-- plain -->") && text.contains("&lt; 3"));
		DBTrans again = DBTrans.unmarshal(new StringReader(text));
		check(again);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The byte-stream overload with the same indent and UTF-8 must produce exactly the writer
		// text, so both marshal paths share one layout.
		again.marshal(out, "  ", "UTF-8");
		assertEquals(text, out.toString("UTF-8"));
	}

	@Test
	public void validateReportsMissingElements() {
		// The report names the element and what it lacks, for example DBTrans missing
		// ConnectionLocator here; after the locator is set the tree passes.
		DBTrans t = DBTrans.unmarshal(new StringReader("<DBTrans><Operation><Sql>x</Sql></Operation></DBTrans>"));
		assertEquals("DBTrans: missing element ConnectionLocator", t.validate(false).toString());
		t.setConnectionLocatorText("c");
		assertNull(t.validate(true));
		// An empty Operation has neither child, so the report names both alternatives joined by
		// or.
		t.addOperation(new Operation());
		assertEquals("Operation: missing element Sql or Operation: missing element PreparedSql",
				t.validate(true).toString());
		// With the empty operation removed, a PreparedSql lacking ParamedSql whose only Param
		// lacks Index gives two findings joined by a semicolon, outer element first.
		t.removeOperation(1);
		Param p = new Param();
		p.setType("INTEGER");
		Params ps = new Params();
		ps.addParam(p);
		PreparedSql sql = new PreparedSql();
		sql.setParams(ps);
		t.getOperation(0).setPreparedSql(sql);
		assertEquals("PreparedSql: missing element ParamedSql; Param: missing element Index", t.validate(false).toString());
	}

	@Test
	public void paramTypes() {
		// getParamType folds several codes onto fewer names: SMALLINT to INTEGER, DECIMAL to
		// FLOAT, LONGVARCHAR to CLOB, VARBINARY to BLOB.
		assertEquals(Types.INTEGER, ParamTypes.getSqlType("INTEGER"));
		assertEquals(Types.CLOB, ParamTypes.getSqlType("CLOB"));
		assertEquals("INTEGER", ParamTypes.getParamType(Types.SMALLINT));
		assertEquals("FLOAT", ParamTypes.getParamType(Types.DECIMAL));
		assertEquals("CLOB", ParamTypes.getParamType(Types.LONGVARCHAR));
		assertEquals("BLOB", ParamTypes.getParamType(Types.VARBINARY));
		assertEquals("TIMESTAMP", ParamTypes.getParamType(Types.TIMESTAMP));
		// getTypeFromObject picks the code from the value's class; a BigDecimal comes out as
		// FLOAT. So DECIMAL to name and back gives FLOAT, not DECIMAL.
		assertEquals(Types.VARCHAR, ParamTypes.getTypeFromObject("s"));
		assertEquals(Types.DATE, ParamTypes.getTypeFromObject(new java.sql.Date(0)));
		assertEquals(Types.FLOAT, ParamTypes.getTypeFromObject(BigDecimal.ONE));
		assertEquals(Types.FLOAT, ParamTypes.getSqlType(ParamTypes.getParamType(Types.DECIMAL)));
		assertEquals("FLOAT", ParamTypes.getParamType(ParamTypes.getTypeFromObject(Double.valueOf(2.5))));
		// BOOLEAN is unsupported in all three directions. fail() throws AssertionError, which the
		// catch does not take, so a call that returns normally fails the test.
		for (Runnable r : new Runnable[] { () -> ParamTypes.getSqlType("BOOLEAN"),
				() -> ParamTypes.getParamType(Types.BOOLEAN), () -> ParamTypes.getTypeFromObject(Boolean.TRUE) })
			try {
				r.run();
				fail();
			} catch (UnsupportedOperationException e) {
			}
	}
}
