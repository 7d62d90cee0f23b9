// Stand-in for the Borland XML toolkit (com.borland.xml.toolkit), which no registry serves.
package com.borland.xml.toolkit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** XML元素: 名称, 属性, 文本, 子元素与注释 */
public class Element {
	String name;
	String text;
	Map<String, String> attributes = new LinkedHashMap<String, String>();
	List<Object> children = new ArrayList<Object>();

	public Element(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getAttribute(String attrName) {
		return attributes.get(attrName);
	}

	/** 值为空的属性不写出 */
	public void addAttribute(Attribute attr) {
		if (attr != null)
			attributes.put(attr.name, attr.value);
	}

	public void addContent(Element child) {
		children.add(child);
	}

	public void addComment(List comments) {
		if (comments != null)
			children.addAll(comments);
	}

	/** 子元素和注释, 按文档顺序 */
	public List getChildObjects() {
		return children;
	}
}
