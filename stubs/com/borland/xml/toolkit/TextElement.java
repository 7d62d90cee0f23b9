// Stand-in for the Borland XML toolkit (com.borland.xml.toolkit), which no registry serves.
package com.borland.xml.toolkit;

/** 只含文本的元素 */
public abstract class TextElement extends XmlObject {
	protected String _text;

	public TextElement() {
	}

	public TextElement(String text) {
		_text = text;
	}

	public String getText() {
		return _text;
	}

	public void setText(String text) {
		_text = text;
	}

	public static TextElement unmarshal(Element elem, TextElement obj) {
		if (elem == null)
			return null;
		obj.setText(elem.getText());
		return obj;
	}

	public Element marshal() {
		Element elem = new Element(get_TagName());
		elem.setText(_text);
		return elem;
	}

	/** 文本元素没有子元素, 无须校验 */
	public ErrorList validate(boolean firstError) {
		return null;
	}
}
