package net.symevan.common.dbutil;

import static org.junit.Assert.*;

import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.symevan.bpm.data.mapdao.db.factory.MapDAOException;
import net.symevan.bpm.data.xmlproxy.manager.ExpressionTempFtlBean;
import net.symevan.bpm.data.xmlproxy.manager.MapDAOTempBean;
import net.symevan.bpm.data.xmlproxy.manager.USMTempBean;
import net.symevan.common.database.ConnectionManagerFactory;
import net.symevan.common.mapdao.MapDAO;
import net.symevan.common.util.ClassUtility;
import net.symevan.j2ee.dao.DAO;
import net.symevan.j2ee.dao.DAOException;
import net.symevan.j2ee.dao.MethodChinaName;
import net.symevan.j2ee.dao.annotation.DBField;
import net.symevan.j2ee.dao.annotation.DBTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** TableAndJava 在 Oracle 替身（设置中的 bpm 连接）上的各项功能 */
public class TableAndJavaTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Statements run in the given order on one connection, so a comment must come after the table
	 * it names.
	 */
	private static void sql(String... sqls) throws Exception {
		Class.forName("oracle.jdbc.OracleDriver");
		Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:bpm", "BPM", "");
		Statement stmt = conn.createStatement();
		for (String s : sqls) stmt.execute(s);
		conn.close();
	}

	private static ColInfo col(String name, String cnname, String type, int length, boolean canNull) {
		ColInfo col = new ColInfo();
		col.setName(name);
		col.setCnname(cnname);
		col.setType(type);
		col.setLength(length);
		col.setCanNull(canNull);
		return col;
	}

	/** dbutil.Test 那样建的表 */
	private static TableInfo testTable(String name) {
		TableInfo tab = new TableInfo();
		tab.setName(name);
		tab.setCnname("测试表");
		tab.setPkName("id");
		// The key column is declared nullable here, yet the created table still reports ID as its
		// only key.
		tab.addCol(col("id", "id列", "varchar2", 20, true));
		// An int column with length 0 is accepted; only varchar2 needs a positive length, as t2
		// checks.
		tab.addCol(col("age", "列age", "int", 0, true));
		tab.addCol(col("name", "列name", "varchar2", 20, false));
		return tab;
	}

	@Test
	public void t1ReadsTablesColumnsAndTypes() throws Exception {
		sql("create table T1_A(ID varchar2(20) primary key, QTY number(10,2) not null, NOTE varchar2(100))",
				"comment on table T1_A is '甲表'", "comment on column T1_A.QTY is '数量'",
				"create table T1B(ID int)", "create table X1_C(ID int)");
		TableAndJava tj = new TableAndJava();
		// The underscore in the prefix is matched as a plain character, so "T1_" leaves out T1B.
		assertEquals(Arrays.asList("T1_A"), tj.getTableNamesFromDb("T1_"));
		// Names come back sorted: T1B comes before T1_A because 'B' sorts before '_'.
		assertEquals(Arrays.asList("T1B", "T1_A"), tj.getTableNamesFromDb("T1"));
		// An empty prefix returns every table, including other tests' tables, so only containment
		// is checked.
		assertTrue(tj.getTableNamesFromDb("").containsAll(Arrays.asList("T1B", "T1_A", "X1_C")));
		List<TableInfo> simple = tj.getSimpleTableInfo("T1");
		// A table with no comment falls back to its own name as the Chinese name.
		assertEquals("T1B", simple.get(0).getCnname());
		assertEquals("甲表", simple.get(1).getCnname());

		TableInfo info = tj.getTableInfoFromDb("T1_A");
		assertEquals("甲表", info.getCnname());
		assertEquals("BPM", info.getSchema());
		assertEquals(Arrays.asList("ID"), info.getPkNames());
		assertEquals("ID", info.getPkName());
		assertEquals(3, info.getColList().size());
		ColInfo qty = info.getColList().get(1);
		assertEquals("QTY", qty.getName());
		assertEquals("数量", qty.getCnname());
		// number(10,2) is reported as DECIMAL with length 10 and fractions 2.
		assertEquals("DECIMAL", qty.getType());
		assertEquals(10, qty.getLength());
		assertEquals(2, qty.getFractions());
		assertFalse(qty.isCanNull());
		ColInfo note = info.getCols().get("NOTE");
		// A column with no comment also falls back to its name.
		assertEquals("NOTE", note.getCnname());
		assertEquals(100, note.getLength());
		assertTrue(note.isCanNull());
		assertEquals(java.sql.Types.VARCHAR, note.getDataType());
		// An unknown table gives null, not an exception.
		assertNull(tj.getTableInfoFromDb("NO_SUCH_TABLE"));

		assertTrue(tj.getDataType().containsAll(Arrays.asList("VARCHAR", "INTEGER", "DECIMAL")));
		String json = tj.getDataTypeJsonStr();
		// The list is single-quoted, and entries after the first are preceded by a space.
		assertTrue(json, json.startsWith("['") && json.contains(" 'VARCHAR'"));
	}

	@Test
	public void t2WritesDdl() throws Exception {
		TableAndJava tj = new TableAndJava();
		// The name is given in lower case but read back in upper case, which is how the table is
		// stored.
		tj.createTableByInfo(testTable("a_my_test"));
		TableInfo info = tj.getTableInfoFromDb("A_MY_TEST");
		assertEquals("测试表", info.getCnname());
		// Columns keep their declared order.
		assertEquals(Arrays.asList("ID", "AGE", "NAME"), Arrays.asList(info.getCols().keySet().toArray()));
		assertEquals(Arrays.asList("ID"), info.getPkNames());
		assertEquals("列name", info.getCols().get("NAME").getCnname());
		assertFalse(info.getCols().get("NAME").isCanNull());
		assertTrue(info.getCols().get("AGE").isCanNull());

		tj.addCol("A_MY_TEST", Arrays.asList(col("col22", "加列", "int", 8, false)));
		// NAME already exists and is changed, while MEMO is new and is added by the same call.
		tj.modifyTableCols("A_MY_TEST", Arrays.asList(col("NAME", "新name", "varchar2", 40, true),
				col("MEMO", "备注", "varchar2", 10, true)));
		TableInfo cn = new TableInfo();
		cn.setName("a_my_test");
		cn.setCnname("测试表222");
		// Only the name and the Chinese name are set; that is enough to rename the table's
		// comment.
		tj.modifyTableCnname(Arrays.asList(cn));
		info = tj.getTableInfoFromDb("A_MY_TEST");
		assertEquals("测试表222", info.getCnname());
		assertEquals("加列", info.getCols().get("COL22").getCnname());
		assertFalse(info.getCols().get("COL22").isCanNull());
		ColInfo name = info.getCols().get("NAME");
		assertEquals(40, name.getLength());
		assertTrue(name.isCanNull());
		assertEquals("新name", name.getCnname());
		assertEquals("备注", info.getCols().get("MEMO").getCnname());

		TableInfo bad = testTable("a_bad");
		// Before creation the columns are keyed by the name as given, here lower case.
		bad.getCols().get("name").setLength(0);
		try {
			tj.createTableByInfo(bad);
			fail();
		} catch (RuntimeException e) {
			assertEquals("varchar2类型的长度必须大于0", e.getMessage());
		}
		// A create that fails leaves no table behind.
		assertNull(tj.getTableInfoFromDb("A_BAD"));
		// 已有的表不再建，建不成的表报错
		Connection conn = ConnectionManagerFactory.getInstance().getConnectionManager("bpm").getConnection();
		tj.initTable(conn, testTable("a_my_test"));
		try {
			tj.initTable(conn, bad);
			fail();
		} catch (RuntimeException e) {
			assertEquals("varchar2类型的长度必须大于0", e.getMessage());
		}
		conn.close();
	}

	@Test
	public void t3GeneratesCompilesAndCopies() throws Exception {
		sql("create table T3_ITEM(ITEM_ID varchar2(20) primary key, PRICE number(8,2), MADE date, NOTE varchar2(50))");
		File web = tmp.getRoot();
		final File classes = new File(web, "WEB-INF/classes");
		classes.mkdirs();
		// The generator reads its templates from WEB-INF/classes under the temporary web root.
		Files.copy(getClass().getResourceAsStream("/mapdaotemplate.ftl"), new File(classes, "mapdaotemplate.ftl").toPath());
		Files.write(new File(classes, "form.ftl").toPath(), ("package ${package};\npublic class ${className} extends "
				+ "net.symevan.common.mapdao.MapDAO {\n<#list tableList as t>public ${t.className}Bean ${t.fieldName};\n</#list>}\n")
				.getBytes("UTF-8"));
		// The context loader is swapped for this test only and restored in the finally block, so
		// later tests keep the normal one.
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		// 类根目录为 web/WEB-INF/classes，其余的类和资源照旧
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { classes.toURI().toURL() }, old) {
			// This looks in the temporary folder before the parent, so the copied templates and
			// generated classes win over same-named ones on the classpath.
			public URL getResource(String name) {
				URL u = findResource(name);
				return u != null ? u : super.getResource(name);
			}
		});
		try {
			MapDAOTempBean form = new MapDAOTempBean();
			form.setId("Form1");
			form.setName("Form1");
			form.setPackageName("gen.form");
			TableInfo item = new TableInfo();
			item.setName("T3_ITEM");
			form.setTables(Arrays.asList(item));
			// For T3_ITEM this expression gives T3ItemBean.
			form.setTemplet(Arrays.asList(new ExpressionTempFtlBean("className + 'Bean'", "mapdaotemplate.ftl")));
			form.setListtemplet(Arrays.asList(new ExpressionTempFtlBean("tempbean.name + 'MapDAO'", "form.ftl")));
			// true forces both the form class and the table classes to be generated.
			new TableAndJava().createJavaByInfo(form, true);
			Class dao = ClassUtility.loadClass("gen.form.T3ItemBean");
			assertEquals("T3_ITEM", ((DAO) dao.newInstance()).getTableName());
			// A date column becomes a Timestamp property.
			assertEquals(java.sql.Timestamp.class, dao.getMethod("getMade").getReturnType());
			// The field name is derived from the table name: T3_ITEM gives t3Item.
			assertEquals(dao, ClassUtility.loadClass("gen.form.Form1MapDAO").getField("t3Item").getType());
			File mapSrc = new File(web, "WEB-INF/src/gen/form/Form1MapDAO.java");
			File itemSrc = new File(web, "WEB-INF/src/gen/form/T3ItemBean.java");
			// The sources are deleted so the next run shows which ones get written again.
			assertTrue(mapSrc.delete() && itemSrc.delete());
			// 主类已能加载，不强制时只重新生成表的类
			new TableAndJava().createJavaByInfo(form, false);
			assertTrue(itemSrc.isFile());
			assertFalse(mapSrc.exists());

			USMTempBean usm = new USMTempBean();
			usm.setName("usm");
			usm.setPackageName("gen.usm");
			usm.setMaintable(testTable("A_MY_TEST"));
			usm.setListtemplet(Arrays.asList(new ExpressionTempFtlBean("className + 'Manager'", "mapdaotemplate.ftl")));
			// The fully qualified name is returned; A_MY_TEST with the Manager suffix gives
			// AMyTestManager.
			assertEquals("gen.usm.AMyTestManager", new TableAndJava().createJavaByInfo(usm));
			File src = new File(web, "WEB-INF/src/gen/usm/AMyTestManager.java");
			String text = new String(Files.readAllBytes(src.toPath()), "UTF-8");
			// The key comes from pkName "id", and the int column maps to Integer.
			assertTrue(text, text.contains("addKey(\"id\");") && text.contains("private java.lang.Integer age;"));
			assertTrue(new File(classes, "gen/usm/AMyTestManager.java").isFile());
			// For this bean the source is copied next to the classes but not compiled.
			assertFalse(new File(classes, "gen/usm/AMyTestManager.class").exists());
		} finally {
			Thread.currentThread().setContextClassLoader(old);
		}
	}

	/**
	 * The annotations supply the table and column Chinese names; AMOUNT has none and falls back to
	 * its name.
	 */
	@DBTable(tableName = "T4_ANN", primaryKey = "ID", cname = "注解表")
	public static class AnnDAO extends DAO {
		@DBField(dbFieldName = "ID", length = 20, isNull = false)
		@MethodChinaName(cname = "主键")
		private String id;
		@DBField(dbFieldName = "AMOUNT", dbType = "NUMBER", length = 10)
		private BigDecimal amount;

		protected void setupFields() throws DAOException {
			addField("id", "ID");
			addField("amount", "AMOUNT");
			setTableName("T4_ANN");
			addKey("id");
		}
	}

	public static class PlainDAO extends DAO {
		protected void setupFields() throws DAOException {
			setTableName("T4_PLAIN");
		}
	}

	public static class GoneDAO extends DAO {
		protected void setupFields() throws DAOException {
			setTableName("T4_GONE");
		}
	}

	public static class FormMapDAO extends MapDAO {
		private AnnDAO ann;
		private PlainDAO plain;

		public AnnDAO getAnn() {
			return ann;
		}

		public void setAnn(AnnDAO ann) {
			this.ann = ann;
		}

		public PlainDAO getPlain() {
			return plain;
		}

		public void setPlain(PlainDAO plain) {
			this.plain = plain;
		}
	}

	@Test
	public void t4InfoFromDaoClasses() throws Exception {
		sql("create table T4_PLAIN(P_ID number(10) primary key, TXT varchar2(30))", "comment on table T4_PLAIN is '普通表'");
		TableAndJava tj = new TableAndJava();
		TableInfo info = tj.getInfoByClass(AnnDAO.class);
		assertEquals("注解表", info.getCnname());
		assertEquals("ID", info.getPkName());
		assertEquals("主键", info.getCols().get("ID").getCnname());
		assertEquals("AMOUNT", info.getCols().get("AMOUNT").getCnname());
		assertEquals("amount", info.getColList().get(1).getFieldname());
		// Reading the class creates the table and its _HIS and _PROCESS copies, none of which
		// existed before.
		assertEquals(Arrays.asList("T4_ANN", "T4_ANN_HIS", "T4_ANN_PROCESS"), tj.getTableNamesFromDb("T4_ANN"));
		TableInfo his = tj.getTableInfoFromDb("T4_ANN_HIS");
		assertEquals("注解表", his.getCnname());
		assertEquals(10, his.getCols().get("AMOUNT").getLength());
		assertFalse(his.getCols().get("ID").isCanNull());

		// With no annotations, the Chinese name and columns come from the database table.
		info = tj.getInfoByClass(PlainDAO.class);
		assertEquals("普通表", info.getCnname());
		assertEquals(Arrays.asList("P_ID", "TXT"), Arrays.asList(info.getCols().keySet().toArray()));
		// The _PROCESS copy keeps the column lengths.
		assertEquals(30, tj.getTableInfoFromDb("T4_PLAIN_PROCESS").getCols().get("TXT").getLength());
		try {
			// A class whose table is not in the database is refused.
			tj.getInfoByClass(GoneDAO.class);
			fail();
		} catch (MapDAOException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("table T4_GONE not in db"));
		}

		List<TableInfo> infos = tj.getInfoByMapDAO(FormMapDAO.class);
		// The order of the returned list is not fixed, so the names are sorted first.
		String[] names = { infos.get(0).getName(), infos.get(1).getName() };
		Arrays.sort(names);
		assertEquals(Arrays.asList("T4_ANN", "T4_PLAIN"), Arrays.asList(names));
	}

	@Test
	public void t5TestMainRuns() throws Exception {
		// This passes as long as main finishes without throwing.
		net.symevan.common.dbutil.Test.main(new String[0]);
	}
}
