/*
 * Builds a sample instance of a class by reflection and fills its fields with placeholder values.
 */
package com.lc.ibps.base.framework.data.logger.utils;

import com.lc.ibps.base.core.exception.BaseException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.UUID;

public class ReflectionMockUtil {

	/**
	 * 创建类的实例并为字段填入模拟值，idAttribute字段填入唯一值
	 */
	public static Object mock(Class<?> clazz, String idAttribute) {
		try {
			// Needs a no-argument constructor that the caller can access. Any reflective failure
			// is wrapped in BaseException.
			Object data = clazz.getDeclaredConstructor().newInstance();
			// Walks up the superclass chain so that inherited fields are filled too, stopping
			// before Object.
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
						continue;
					}
					// Only a String field named idAttribute gets a random UUID. An id field of any
					// other type gets the type's default value instead.
					Object value = field.getName().equals(idAttribute) && field.getType() == String.class
							? UUID.randomUUID().toString() : mockValue(field.getType(), field.getName());
					// Types with no mock value (mockValue returns null) keep whatever the
					// constructor set.
					if (value != null) {
						field.setAccessible(true);
						field.set(data, value);
					}
				}
			}
			return data;
		} catch (ReflectiveOperationException e) {
			throw new BaseException(e);
		}
	}

	private static Object mockValue(Class<?> type, String name) {
		// A String field gets its own name as its value. For example, a field title gets "title".
		if (type == String.class) return name;
		if (type == Integer.class || type == int.class) return 1;
		if (type == Long.class || type == long.class) return 1L;
		if (type == Double.class || type == double.class) return 1D;
		if (type == Boolean.class || type == boolean.class) return Boolean.TRUE;
		if (type == Date.class) return new Date();
		return null;
	}
}
