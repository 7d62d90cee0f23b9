// Stand-in for the Borland XML toolkit (com.borland.xml.toolkit), which no registry serves.
package com.borland.xml.toolkit;

import java.util.List;

/** 绑定类的基类: 父对象与元素前后的注释 */
public abstract class XmlObject {
	protected XmlObject _parent;
	protected List _comments;
	protected List _bottomComments;

	public void _setParent(XmlObject parent) {
		_parent = parent;
	}

	/** 元素前面的注释 */
	public List _marshalCommentList() {
		return _comments;
	}

	public void _unmarshalCommentList(List comments) {
		_comments = comments;
	}

	/** 最后一个子元素后面的注释 */
	public List _marshalBottomCommentList() {
		return _bottomComments;
	}

	public void _unmarshalBottomCommentList(List comments) {
		_bottomComments = comments;
	}

	public abstract String get_TagName();
}
