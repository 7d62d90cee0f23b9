/*
 * Generation settings for a main table plus related tables, where each related TableInfo maps to
 * another TableInfo.
 */
package net.symevan.bpm.data.xmlproxy.manager;

import java.util.HashMap;
import java.util.Map;

import net.symevan.common.dbutil.TableInfo;

/**
 * 动态表名的生成配置：主表和关联表（关联表——另一张表）
 */
public class USMTempBean extends BaseTableTempBean {
	private TableInfo maintable;
	/**
	 * The key is TableInfo, which defines neither equals nor hashCode, so lookups match by object
	 * identity.
	 */
	private Map<TableInfo, TableInfo> refTableMap = new HashMap<TableInfo, TableInfo>();

	public TableInfo getMaintable() {
		return maintable;
	}

	public void setMaintable(TableInfo maintable) {
		this.maintable = maintable;
	}

	public Map<TableInfo, TableInfo> getRefTableMap() {
		return refTableMap;
	}
}
