// Stand-in for the Borland XML toolkit (com.borland.xml.toolkit), which no registry serves.
package com.borland.xml.toolkit;

/** 多选一的错误: 其中任一项补上即可 */
public class OrErrorList extends ErrorList {
	public OrErrorList() {
		separator = " or ";
	}
}
