/*
 * Comparison operators for field conditions, each with a readable text form. For IN, NOTIN and
 * BETWEEN, DefaultQueryField turns a comma-separated string value into a list.
 */
package com.lc.ibps.api.base.query;

/**
 * 查询运算符
 */
public enum QueryOP {

	EQUAL("="),
	NOT_EQUAL("!="),
	LESS("<"),
	LESS_EQUAL("<="),
	GREAT(">"),
	GREAT_EQUAL(">="),
	LIKE("like"),
	LEFT_LIKE("left like"),
	RIGHT_LIKE("right like"),
	NOTLIKE("not like"),
	IS_EMPTY("is empty"),
	NOTEMPTY("is not empty"),
	IS_NULL("is null"),
	NOTNULL("is not null"),
	IN("in"),
	NOTIN("not in"),
	BETWEEN("between");

	private final String op;

	QueryOP(String op) {
		this.op = op;
	}

	public String op() {
		return op;
	}
}
