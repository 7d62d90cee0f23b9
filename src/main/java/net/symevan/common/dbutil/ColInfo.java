/*
 * Serializable, mutable description of one table column, read by TypeMapping among others. canNull
 * starts true, so a column counts as nullable until it is set otherwise; the numeric fields start
 * at zero.
 */
package net.symevan.common.dbutil;

import java.io.Serializable;

/**
 * 表的一列：列名、中文名、类型、长度、可否为空等
 */
public class ColInfo implements Serializable {
	private String name;
	private String cnname;
	/**
	 * Declared type text; TypeMapping drops everything from the first parenthesis and upper-cases
	 * the rest, so varchar2(50) maps like VARCHAR2.
	 */
	private String type;
	private int length;
	private boolean canNull = true;
	/** java.sql.Types 的类型值 */
	private int dataType;
	/** 小数位数 */
	private int fractions;
	/** 对应的 java 属性名 */
	private String fieldname;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCnname() {
		return cnname;
	}

	public void setCnname(String cnname) {
		this.cnname = cnname;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public boolean isCanNull() {
		return canNull;
	}

	public void setCanNull(boolean canNull) {
		this.canNull = canNull;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public int getFractions() {
		return fractions;
	}

	public void setFractions(int fractions) {
		this.fractions = fractions;
	}

	public String getFieldname() {
		return fieldname;
	}

	public void setFieldname(String fieldname) {
		this.fieldname = fieldname;
	}
}
