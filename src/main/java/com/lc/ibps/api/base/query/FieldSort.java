/*
 * Immutable pair of a field name and a Spring Data sort direction. QueryFilter keeps these in a
 * list, and searches sort in that list's order.
 */
package com.lc.ibps.api.base.query;

import org.springframework.data.domain.Sort.Direction;

/**
 * 排序字段
 */
public class FieldSort {

	private final String field;
	private final Direction direction;

	public FieldSort(String field, Direction direction) {
		this.field = field;
		this.direction = direction;
	}

	public String getField() {
		return field;
	}

	public Direction getDirection() {
		return direction;
	}
}
