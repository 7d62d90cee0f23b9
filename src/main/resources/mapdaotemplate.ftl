package ${package};

import net.symevan.j2ee.dao.DAO;
import net.symevan.j2ee.dao.DAOException;

/**
 * ${table.tableName}
 */
public class ${className} extends DAO {
<#list table.colList as col>

	private ${col.fieldtype} ${col.fieldName};
</#list>
<#list table.colList as col>

	public ${col.fieldtype} get${col.className}() {
		return ${col.fieldName};
	}

	public void set${col.className}(${col.fieldtype} ${col.fieldName}) {
		firePropertyChange("${col.fieldName}", this.${col.fieldName}, ${col.fieldName});
		this.${col.fieldName} = ${col.fieldName};
	}
</#list>

	protected void setupFields() throws DAOException {
<#list table.colList as col>
		addField("${col.fieldName}", "${col.dbUpName}");
</#list>
		setTableName("${table.tableName}");
<#list table.pkCols as col>
		addKey("${col.fieldName}");
</#list>
	}
}
