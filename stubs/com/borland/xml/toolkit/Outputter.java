// Stand-in for the Borland XML toolkit (com.borland.xml.toolkit), which no registry serves.
package com.borland.xml.toolkit;

/** 输出设置: 缩进, 换行, 编码, 是否写出编码和XML声明 */
public class Outputter {
	String indent = "";
	boolean newlines;
	String encoding = "UTF-8";
	boolean printEncoding = true;
	boolean printDeclaration = true;

	public Outputter() {
	}

	public Outputter(String indent) {
		this(indent, true, "UTF-8", true, true);
	}

	public Outputter(String indent, String encoding) {
		this(indent, true, encoding, true, true);
	}

	public Outputter(String indent, boolean newlines, String encoding, boolean printEncoding, boolean printDeclaration) {
		this.indent = indent;
		this.newlines = newlines;
		this.encoding = encoding;
		this.printEncoding = printEncoding;
		this.printDeclaration = printDeclaration;
	}

	public void setIndent(String indent) {
		this.indent = indent;
	}

	public void setIndentSize(int size) {
		indent = new String(new char[size]).replace('\0', ' ');
	}

	public void setNewlines(boolean newlines) {
		this.newlines = newlines;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void setPrintEncoding(boolean printEncoding) {
		this.printEncoding = printEncoding;
	}

	public void setPrintXMLDeclaration(boolean printDeclaration) {
		this.printDeclaration = printDeclaration;
	}
}
