package com.lc.ibps.api.base.query;

/**
 * 查询条件：单个字段条件或一组条件
 */
public interface WhereClause {
}
