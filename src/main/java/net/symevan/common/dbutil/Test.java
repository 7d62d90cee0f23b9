/*
 * Builds sample table descriptions in memory, with typed columns, lengths, nullability and a
 * primary key. The test methods only fill TableInfo and ColInfo objects. main runs test1.
 */
package net.symevan.common.dbutil;

import java.io.IOException;
import java.sql.SQLException;

public class Test {

	private static String name = "FDT_MB_HYSQ";

	private static String scm = "JDSBPM3.0";

	public static void main(String[] args) throws SQLException, IOException {

		test1();
	}

	private static void test1() throws SQLException {
		// Describes table a_my_test with primary key id and three columns: id varchar2(20), age
		// int with no length set, and name varchar2(20).
		TableAndJava aa = new TableAndJava("bpm");
		TableInfo tab = new TableInfo();
		tab.setName("a_my_test");
		tab.setCnname("测试表");
		tab.setPkName("id");
		// A new ColInfo is made for each column rather than changing the one already passed to
		// addCol.
		ColInfo col = new ColInfo();
		col.setName("id");
		col.setCnname("id列");
		col.setType("varchar2");
		col.setLength(20);
		tab.addCol(col);
		col = new ColInfo();
		col.setName("age");
		col.setCnname("列age");
		col.setType("int");
		tab.addCol(col);

		col = new ColInfo();
		col.setName("name");
		col.setCnname("列name");
		// name is the only column in this table marked as not nullable.
		col.setCanNull(false);
		col.setType("varchar2");
		col.setLength(20);

		tab.addCol(col);

	}

	/**
	 * Builds the same table as test1, then a second description with the same table name, a
	 * different cnname and one extra column.
	 */
	private static void test2() throws SQLException {
		TableAndJava aa = new TableAndJava("bpm");
		TableInfo tab = new TableInfo();
		tab.setName("a_my_test");
		tab.setCnname("测试表");
		tab.setPkName("id");
		ColInfo col = new ColInfo();
		col.setName("id");
		col.setCnname("id列");
		col.setType("varchar2");
		col.setLength(20);
		tab.addCol(col);
		col = new ColInfo();
		col.setName("age");
		col.setCnname("列age");
		col.setType("int");
		tab.addCol(col);

		col = new ColInfo();
		col.setName("name");
		col.setCnname("列name");
		col.setCanNull(false);
		col.setType("varchar2");
		col.setLength(20);

		tab.addCol(col);

		tab = new TableInfo();
		tab.setName("a_my_test");
		tab.setCnname("测试表222");
		tab.setPkName("id");
		col = new ColInfo();
		col.setName("id");
		col.setCnname("id列");
		col.setType("varchar2");
		col.setLength(20);
		tab.addCol(col);
		col = new ColInfo();
		col.setName("age");
		col.setCnname("列age");
		col.setType("int");
		tab.addCol(col);

		col = new ColInfo();
		col.setName("name");
		col.setCnname("列name");
		col.setCanNull(false);
		col.setType("varchar2");
		col.setLength(20);

		tab.addCol(col);

		// The extra column col22 is an int of length 8 and is not nullable.
		col = new ColInfo();
		col.setName("col22");
		col.setType("int");
		col.setLength(8);
		col.setCanNull(false);
		col.setCnname("加列");

		tab.addCol(col);

	}

}
