// Stand-in for the Borland XML toolkit (com.borland.xml.toolkit), which no registry serves.
package com.borland.xml.toolkit;

/** 找不到指定的DOM解析器 */
public class DOMAdapterNotFoundException extends Exception {
	public DOMAdapterNotFoundException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
