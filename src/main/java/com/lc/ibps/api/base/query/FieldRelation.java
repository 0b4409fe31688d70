/*
 * Relation that joins a clause or group to its parent.
 */
package com.lc.ibps.api.base.query;

public enum FieldRelation {
	AND, OR, NOT
}
