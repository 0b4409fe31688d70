package com.lc.ibps.base.framework;

/**
 * 数据处理Service
 *
 * @param <T>  PO实体类
 * @param <PK> 主键类型
 */
public interface IBase<T, PK> {

	/**
	 * Service数据所在的Elasticsearch索引
	 */
	String getElasticsearchIndex();
}
