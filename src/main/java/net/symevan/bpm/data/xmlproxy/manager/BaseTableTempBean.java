/*
 * Mutable bean holding the settings shared by the code-generation configurations: id, name,
 * package, schema, flow type and two template lists. MapDAOTempBean, TableTempBean and USMTempBean
 * extend it and add their table information. Both lists start empty rather than null, so callers
 * can add templates through the getters without calling a setter. A setter replaces the whole
 * list, and it accepts null.
 */
package net.symevan.bpm.data.xmlproxy.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * 代码生成模板配置的公共部分：标识、名称、包名、schema、流程类型和模板
 */
public class BaseTableTempBean {
	private String id;
	private String name;
	private String packageName;
	private String schema;
	private String flowType;
	/** 主类的模板 */
	private List<ExpressionTempFtlBean> listtemplet = new ArrayList<ExpressionTempFtlBean>();
	/** 每张表的模板 */
	private List<ExpressionTempFtlBean> templet = new ArrayList<ExpressionTempFtlBean>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getFlowType() {
		return flowType;
	}

	public void setFlowType(String flowType) {
		this.flowType = flowType;
	}

	public List<ExpressionTempFtlBean> getListtemplet() {
		return listtemplet;
	}

	public void setListtemplet(List<ExpressionTempFtlBean> listtemplet) {
		this.listtemplet = listtemplet;
	}

	public List<ExpressionTempFtlBean> getTemplet() {
		return templet;
	}

	public void setTemplet(List<ExpressionTempFtlBean> templet) {
		this.templet = templet;
	}
}
