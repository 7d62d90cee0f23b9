/*
 * Immutable pair of an OGNL expression that yields the generated class name and the path of the
 * template file that renders it.
 */
package net.symevan.bpm.data.xmlproxy.manager;

/**
 * 一个生成模板：类名的 OGNL 表达式和模板文件路径
 */
public class ExpressionTempFtlBean {
	private String classname;
	private String ftlpath;

	public ExpressionTempFtlBean(String classname, String ftlpath) {
		this.classname = classname;
		this.ftlpath = ftlpath;
	}

	public String getClassname() {
		return classname;
	}

	public String getFtlpath() {
		return ftlpath;
	}
}
