/*
 * Immutable pair of an Elasticsearch SearchRequest and the PageResult for its page, so the search
 * result can be given its page numbers.
 */
package com.lc.ibps.elasticsearch.model;

import com.lc.ibps.base.framework.page.PageResult;

import org.elasticsearch.action.search.SearchRequest;

/**
 * 查询请求及其分页信息
 */
public class IbpsSearchRequest {

	private final SearchRequest request;
	private final PageResult pageResult;

	public IbpsSearchRequest(SearchRequest request, PageResult pageResult) {
		this.request = request;
		this.pageResult = pageResult;
	}

	public SearchRequest getRequest() {
		return request;
	}

	public PageResult getPageResult() {
		return pageResult;
	}
}
