// Stand-in for the Borland XML toolkit (com.borland.xml.toolkit), which no registry serves.
package com.borland.xml.toolkit;

/** XML注释 */
public class Comment {
	String text;

	public Comment(String text) {
		this.text = text;
	}
}
