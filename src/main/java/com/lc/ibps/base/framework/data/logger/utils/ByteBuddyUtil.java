/*
 * Defines a plain subclass of the given class with ByteBuddy, adding no members, and returns the
 * loaded class.
 */
package com.lc.ibps.base.framework.data.logger.utils;

import net.bytebuddy.ByteBuddy;

public class ByteBuddyUtil {

	/**
	 * 生成PO类的动态子类，用于Service索引与@Document索引不同时创建索引
	 */
	public static Class<?> createElasticsearchDynamicSubPoClass(Class<?> clazz) {
		return new ByteBuddy()
				.subclass(clazz)
				.make()
				.load(clazz.getClassLoader())
				.getLoaded();
	}
}
