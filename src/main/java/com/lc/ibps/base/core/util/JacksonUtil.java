/*
 * JSON helpers over one shared ObjectMapper. Every Jackson failure is rethrown as an unchecked
 * BaseException with code 0.
 */
package com.lc.ibps.base.core.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.base.core.exception.BaseException;

/**
 * JSON序列化与按路径取值
 */
public class JacksonUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static String toJsonString(Object object) {
		try {
			return MAPPER.writeValueAsString(object);
		} catch (Exception e) {
			throw new BaseException(e);
		}
	}

	/**
	 * 读取JSON中path(以.分隔层级)处的值，不存在时返回null
	 */
	public static Object get(String json, String path) {
		try {
			// The dotted path becomes a JSON Pointer. For example, a.b.c is looked up as /a/b/c.
			JsonNode node = MAPPER.readTree(json).at("/" + path.replace('.', '/'));
			// treeToValue with Object.class yields a String, Number, Boolean, List or Map.
			return node.isMissingNode() || node.isNull() ? null : MAPPER.treeToValue(node, Object.class);
		} catch (Exception e) {
			throw new BaseException(e);
		}
	}
}
