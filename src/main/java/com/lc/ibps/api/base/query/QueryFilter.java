/*
 * Mutable input for one search. The page and the root condition group are set through setters. The
 * sort, fetch and group lists are final and are filled through their getters, which return the
 * live lists.
 */
package com.lc.ibps.api.base.query;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询过滤器：分页、排序、条件、返回字段与分组字段
 */
public class QueryFilter {

	private Page page;
	private final List<FieldSort> fieldSortList = new ArrayList<>();
	private FieldLogic fieldLogic;
	private final List<String> fieldFetchList = new ArrayList<>();
	private final List<String> fieldGroupList = new ArrayList<>();

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	public List<FieldSort> getFieldSortList() {
		return fieldSortList;
	}

	public FieldLogic getFieldLogic() {
		return fieldLogic;
	}

	public void setFieldLogic(FieldLogic fieldLogic) {
		this.fieldLogic = fieldLogic;
	}

	public List<String> getFieldFetchList() {
		return fieldFetchList;
	}

	/**
	 * Copies the fetch list into a new array. An empty list gives an empty array.
	 */
	public String[] toFieldFetchArray() {
		return fieldFetchList.toArray(new String[0]);
	}

	public List<String> getFieldGroupList() {
		return fieldGroupList;
	}
}
