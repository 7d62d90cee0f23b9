/*
 * Generation settings for a single table whose TableInfo is read from the database when the bean
 * is built.
 */
package net.symevan.bpm.data.xmlproxy.manager;

import java.sql.SQLException;

import net.symevan.common.dbutil.TableAndJava;
import net.symevan.common.dbutil.TableInfo;

/**
 * 单表的生成配置，表信息取自数据库
 */
public class TableTempBean extends BaseTableTempBean {
	private TableInfo tableInfo;

	public TableTempBean(String tableName) throws SQLException {
		// The database read runs first, so a SQLException means no bean is created and the name is
		// never set.
		tableInfo = new TableAndJava().getTableInfoFromDb(tableName);
		setName(tableName);
	}

	public TableInfo getTableInfo() {
		return tableInfo;
	}
}
