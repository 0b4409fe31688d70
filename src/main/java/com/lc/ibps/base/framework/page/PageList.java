/*
 * An ArrayList of one page's rows that also carries that page's PageResult. The result stays null
 * until setPageResult is called.
 */
package com.lc.ibps.base.framework.page;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 携带分页结果的列表
 */
public class PageList<E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;

	private PageResult pageResult;

	public PageList(Collection<? extends E> collection) {
		super(collection);
	}

	public PageResult getPageResult() {
		return pageResult;
	}

	public void setPageResult(PageResult pageResult) {
		this.pageResult = pageResult;
	}
}
