/*
 * Maps a column's declared type to a Java class name and a form control type, using a table built
 * once in a static block. Lookups normalise the type name first. Any type missing from the table,
 * including a null type, falls back to the VARCHAR entry, which is String with TextField.
 */
package net.symevan.common.dbutil;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库列类型到 java 类型和表单控件类型的映射
 */
public class TypeMapping {
	/** 类型名——{java 类型, 控件类型} */
	private static final Map<String, String[]> TYPES = new HashMap<String, String[]>();

	static {
		// Several names share one array; the arrays stay private, and callers only receive their
		// elements.
		String[] text = { "java.lang.String", "TextField" };
		String[] names = { "VARCHAR2", "VARCHAR", "NVARCHAR2", "NVARCHAR", "CHAR", "NCHAR", "CHARACTER", "CHARACTER VARYING", "LONG" };
		for (int i = 0; i < names.length; i++) {
			TYPES.put(names[i], text);
		}
		TYPES.put("CLOB", new String[] { "java.lang.String", "TextArea" });
		String[] decimal = { "java.math.BigDecimal", "NumberField" };
		TYPES.put("NUMBER", decimal);
		TYPES.put("NUMERIC", decimal);
		TYPES.put("DECIMAL", decimal);
		String[] integer = { "java.lang.Integer", "NumberField" };
		TYPES.put("INT", integer);
		TYPES.put("INTEGER", integer);
		TYPES.put("SMALLINT", integer);
		TYPES.put("TINYINT", integer);
		TYPES.put("BIGINT", new String[] { "java.lang.Long", "NumberField" });
		String[] dbl = { "java.lang.Double", "NumberField" };
		TYPES.put("FLOAT", dbl);
		TYPES.put("DOUBLE", dbl);
		TYPES.put("REAL", dbl);
		String[] date = { "java.sql.Timestamp", "DateField" };
		TYPES.put("DATE", date);
		TYPES.put("TIMESTAMP", date);
		TYPES.put("BLOB", new String[] { "java.sql.Blob", "None" });
		TYPES.put("BOOLEAN", new String[] { "java.lang.Boolean", "Checkbox" });
	}

	/** 未知类型按字符串处理 */
	private static String[] get(ColInfo col) {
		// Cuts from the first "(" and upper-cases: number(10,2) becomes NUMBER and maps to
		// java.math.BigDecimal with NumberField.
		String type = col.getType() == null ? "" : col.getType().replaceAll("\\(.*", "").trim().toUpperCase();
		String[] rtn = TYPES.get(type);
		return rtn == null ? TYPES.get("VARCHAR") : rtn;
	}

	/** java 类型的全名，如 java.lang.String */
	public static String getMappedType(ColInfo col) {
		return get(col)[0];
	}

	/** java 类型的简名，如 String */
	public static String getSimpleType(ColInfo col) {
		String type = get(col)[0];
		// Keeps the text after the last dot: java.sql.Timestamp gives Timestamp.
		return type.substring(type.lastIndexOf('.') + 1);
	}

	/** 表单控件类型 */
	public static String getExttype(ColInfo col) {
		return get(col)[1];
	}
}
