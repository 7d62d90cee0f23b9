/*
 * Serializable, cloneable holder of paging state: page number, rows per page, total rows, the
 * current URL and a list of method names. getPageCount derives the page total from the two row
 * counts.
 */
package net.symevan.j2ee.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分页参数: 页号, 每页行数, 总行数, 不含分页参数的当前URL, 需要分页的方法
 */
public class PageScrollParas implements Serializable, Cloneable {
	/**
	 * Starts at page 1 until set.
	 */
	private int pageNum = 1;
	private int rowCountPerPage;
	private int rowCount;
	private String curUrlWithoutPageNum;
	private ArrayList pageScrollMethods = new ArrayList();

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getRowCountPerPage() {
		return rowCountPerPage;
	}

	public void setRowCountPerPage(int rowCountPerPage) {
		this.rowCountPerPage = rowCountPerPage;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	// 总页数, 由总行数和每页行数算出
	public int getPageCount() {
		// Ceiling division: 25 rows at 10 per page gives (25+9)/10 = 3, and 0 rows gives 0; a zero
		// or negative page size counts as one page.
		return rowCountPerPage <= 0 ? 1 : (rowCount + rowCountPerPage - 1) / rowCountPerPage;
	}

	public String getCurUrlWithoutPageNum() {
		return curUrlWithoutPageNum;
	}

	public void setCurUrlWithoutPageNum(String curUrlWithoutPageNum) {
		this.curUrlWithoutPageNum = curUrlWithoutPageNum;
	}

	public List getPageScrollMethods() {
		// Returns the live list, so changes made through it change this object.
		return pageScrollMethods;
	}

	public void addPageScrollMethod(String method) {
		pageScrollMethods.add(method);
	}

	public void removePageScrollMethod(String method) {
		// ArrayList.remove(Object) drops only the first equal entry, and adding a name twice keeps
		// both.
		pageScrollMethods.remove(method);
	}

	public Object clone() {
		try {
			PageScrollParas paras = (PageScrollParas) super.clone();
			// Copying the list lets a clone add or remove methods without touching the original.
			paras.pageScrollMethods = (ArrayList) pageScrollMethods.clone();
			return paras;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}
}
