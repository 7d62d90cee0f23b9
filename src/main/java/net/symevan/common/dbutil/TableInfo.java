/*
 * Mutable, serializable description of a table: primary key names plus its columns, kept both in a
 * map keyed by name and in an ordered list. setCol keeps the map and the list in step. clone
 * copies the three containers, so the copy can change its columns without touching the original,
 * but both share the same ColInfo objects.
 */
package net.symevan.common.dbutil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 表的信息：表名、中文名、schema、主键和按列顺序排列的列
 */
public class TableInfo implements Serializable, Cloneable {
	private String name;
	private String cnname;
	private String schema;
	private String pkName;
	private List<String> pkNames = new ArrayList<String>();
	/** 列名——列，按列的顺序 */
	private Map<String, ColInfo> cols = new LinkedHashMap<String, ColInfo>();
	private List<ColInfo> colList = new ArrayList<ColInfo>();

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

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	/** 主键列名，未设时取主键列的第一个 */
	public String getPkName() {
		// An explicit pkName wins; otherwise the first of pkNames is used, or null when there is
		// none.
		if (pkName == null && !pkNames.isEmpty()) return pkNames.get(0);
		return pkName;
	}

	public void setPkName(String pkName) {
		this.pkName = pkName;
		// Repeated names are skipped: setPkName("ID") twice leaves pkNames as [ID].
		if (!pkNames.contains(pkName)) pkNames.add(pkName);
	}

	public List<String> getPkNames() {
		return pkNames;
	}

	public Map<String, ColInfo> getCols() {
		return cols;
	}

	public List<ColInfo> getColList() {
		return colList;
	}

	public void addCol(ColInfo col) {
		setCol(col.getName(), col);
	}

	/** 同名的列替换原位置，否则加在最后 */
	public void setCol(String name, ColInfo col) {
		ColInfo old = cols.put(name, col);
		if (old == null) {
			colList.add(col);
		} else {
			// Replacement keeps position: with columns A,B,C, setCol("B", newB) gives A,newB,C in
			// both the map and the list.
			colList.set(colList.indexOf(old), col);
		}
	}

	public TableInfo clone() {
		try {
			TableInfo info = (TableInfo) super.clone();
			info.pkNames = new ArrayList<String>(pkNames);
			info.cols = new LinkedHashMap<String, ColInfo>(cols);
			info.colList = new ArrayList<ColInfo>(colList);
			return info;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
