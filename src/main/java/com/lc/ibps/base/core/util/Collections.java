/*
 * Null-safe check that a collection holds at least one element.
 */
package com.lc.ibps.base.core.util;

import java.util.Collection;

public class Collections {

	public static boolean isNotEmpty(Collection<?> collection) {
		return collection != null && !collection.isEmpty();
	}
}
