/*
 * Implemented by DefaultFieldLogic, which is also a WhereClause, so groups can nest inside groups.
 */
package com.lc.ibps.api.base.query;

import java.util.List;

/**
 * 一组查询条件及其与上级的关系
 */
public interface FieldLogic {

	List<WhereClause> getWhereClauses();

	FieldRelation getFieldRelation();
}
