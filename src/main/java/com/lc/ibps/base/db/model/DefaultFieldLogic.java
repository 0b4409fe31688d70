/*
 * A condition group that is both a FieldLogic, so it can be a filter's root, and a WhereClause, so
 * it can sit inside another group. Nesting these groups builds a tree of groups and field
 * conditions.
 */
package com.lc.ibps.base.db.model;

import com.lc.ibps.api.base.query.FieldLogic;
import com.lc.ibps.api.base.query.FieldRelation;
import com.lc.ibps.api.base.query.WhereClause;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 一组条件，可作为条件嵌套在上级组中
 */
public class DefaultFieldLogic implements FieldLogic, WhereClause {

	private final FieldRelation fieldRelation;
	private final List<WhereClause> whereClauses;

	public DefaultFieldLogic(FieldRelation fieldRelation, WhereClause... whereClauses) {
		this.fieldRelation = fieldRelation;
		// Copies the varargs into a growable list, so clauses can be added later through
		// getWhereClauses. Passing no clauses gives an empty group.
		this.whereClauses = new ArrayList<>(Arrays.asList(whereClauses));
	}

	@Override
	public List<WhereClause> getWhereClauses() {
		return whereClauses;
	}

	@Override
	public FieldRelation getFieldRelation() {
		return fieldRelation;
	}
}
