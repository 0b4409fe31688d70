/*
 * Null and emptiness check that delegates to Spring's ObjectUtils.
 */
package com.lc.ibps.base.core.util;

import org.springframework.util.ObjectUtils;

public class BeanUtils {

	/**
	 * null，或空的字符串、数组、集合、Map
	 */
	public static boolean isEmpty(Object object) {
		return ObjectUtils.isEmpty(object);
	}
}
