/*
 * One field condition: the field name, the operator, the raw value, and the relation that joins it
 * to its group. The shorter constructor sets that relation to AND.
 */
package com.lc.ibps.base.db.model;

import com.lc.ibps.api.base.query.FieldRelation;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.api.base.query.WhereClause;

import java.util.Arrays;

/**
 * 单个字段条件
 */
public class DefaultQueryField implements WhereClause {

	private final String field;
	private final QueryOP compare;
	private final Object value;
	private final FieldRelation fieldRelation;

	public DefaultQueryField(String field, QueryOP compare, Object value) {
		this(field, compare, value, FieldRelation.AND);
	}

	public DefaultQueryField(String field, QueryOP compare, Object value, FieldRelation fieldRelation) {
		this.field = field;
		this.compare = compare;
		this.value = value;
		this.fieldRelation = fieldRelation;
	}

	public String getField() {
		return field;
	}

	public QueryOP getCompare() {
		return compare;
	}

	public FieldRelation getFieldRelation() {
		return fieldRelation;
	}

	/**
	 * 查询所用的值：IN、NOTIN、BETWEEN的逗号分隔字符串转为List，其余原样返回
	 */
	public Object getRealValue() {
		if (value instanceof String && (compare == QueryOP.IN || compare == QueryOP.NOTIN || compare == QueryOP.BETWEEN)) {
			// The split does not trim. For example, "1,3" with IN gives ["1", "3"], while "1, 3"
			// gives ["1", " 3"] with a leading blank. A List value is returned unchanged, and so
			// is any value for the other operators.
			return Arrays.asList(((String) value).split(","));
		}
		return value;
	}
}
