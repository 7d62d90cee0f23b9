// Stand-in for the Borland XML toolkit (com.borland.xml.toolkit), which no registry serves.
package com.borland.xml.toolkit;

import java.util.ArrayList;
import java.util.List;

/** 校验错误的列表 */
public class ErrorList {
	protected List<Object> errors = new ArrayList<Object>();
	protected String separator = "; ";

	/** 子对象的错误, null 或空表示没有错误 */
	public void add(ErrorList list) {
		if (list != null && list.size() > 0)
			errors.add(list);
	}

	public void add(ElementError error) {
		errors.add(error);
	}

	public int size() {
		return errors.size();
	}

	public String toString() {
		StringBuilder buf = new StringBuilder();
		for (Object error : errors)
			buf.append(buf.length() == 0 ? "" : separator).append(error);
		return buf.toString();
	}
}
