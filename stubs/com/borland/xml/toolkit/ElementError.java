// Stand-in for the Borland XML toolkit (com.borland.xml.toolkit), which no registry serves.
package com.borland.xml.toolkit;

/** 缺少必需的子元素 */
public class ElementError {
	protected XmlObject parent;
	protected Class missing;

	public ElementError(XmlObject parent, Class missing) {
		this.parent = parent;
		this.missing = missing;
	}

	public String toString() {
		return parent.get_TagName() + ": missing element " + missing.getSimpleName();
	}
}
