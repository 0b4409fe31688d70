/*
 * Mutable bean whose three numbers start at 0. IbpsSearchRequest carries one beside its request,
 * and PageList carries one with its rows.
 */
package com.lc.ibps.base.framework.page;

/**
 * 分页结果：页码、每页条数与总条数
 */
public class PageResult {

	private int page;
	private int limit;
	private int totalCount;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
