/*
 * Generation settings for a MapDAO: the inherited templates plus a mutable list of the tables it
 * covers, which stays empty until filled.
 */
package net.symevan.bpm.data.xmlproxy.manager;

import java.util.ArrayList;
import java.util.List;

import net.symevan.common.dbutil.TableInfo;

/**
 * MapDAO 的生成配置：主类模板和它的各张表
 */
public class MapDAOTempBean extends BaseTableTempBean {
	private List<TableInfo> tables = new ArrayList<TableInfo>();

	public List<TableInfo> getTables() {
		return tables;
	}

	public void setTables(List<TableInfo> tables) {
		this.tables = tables;
	}
}
