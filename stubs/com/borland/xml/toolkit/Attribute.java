// Stand-in for the Borland XML toolkit (com.borland.xml.toolkit), which no registry serves.
package com.borland.xml.toolkit;

/** 元素的属性: 名称和值(初值为缺省值); 类型和 IMPLIED/REQUIRED 只作说明 */
public class Attribute {
	String name;
	String value;

	public Attribute(String name, String type, String use, String defaultValue) {
		this.name = name;
		this.value = defaultValue;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/** 没有值时返回 null, 不写出 */
	public Attribute marshal() {
		return value == null || value.length() == 0 ? null : this;
	}
}
