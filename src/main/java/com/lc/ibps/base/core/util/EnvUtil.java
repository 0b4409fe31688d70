/*
 * Static helpers that read a Spring Environment. The plain getter returns null for an absent key.
 * The typed getter converts the value to targetType and falls back to defaultValue. The list
 * getter uses Spring Boot's Binder, which turns indexed or YAML list properties into objects of
 * the given class.
 */
package com.lc.ibps.base.core.util;

import java.util.List;

import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.core.env.Environment;

/**
 * 读取Spring环境中的配置
 */
public class EnvUtil {

	public static String getProperty(Environment env, String key) {
		return env.getProperty(key);
	}

	public static <T> T getProperty(Environment env, String key, Class<T> targetType, T defaultValue) {
		return env.getProperty(key, targetType, defaultValue);
	}

	/**
	 * 绑定key下的对象列表(YAML列表或key[0].name=...形式的属性)，未配置时返回null
	 */
	public static <T> List<T> getObjectProperties(Environment env, String key, Class<T> clazz) {
		return Binder.get(env).bind(key, Bindable.listOf(clazz)).orElse(null);
	}
}
