/*
 * Immutable page number and page size, plus the row offset derived from them.
 */
package com.lc.ibps.api.base.query;

/**
 * 分页：页码从1开始
 */
public class Page {

	private final int pageNo;
	private final int pageSize;

	public Page(int pageNo, int pageSize) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * Offset of the first row. For example, page 3 of size 10 gives (3-1)*10 = 20, and page 1
	 * gives 0.
	 */
	public int getStartIndex() {
		return (pageNo - 1) * pageSize;
	}
}
