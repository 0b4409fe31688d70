/*
 * Spring calls setApplicationContext when it creates this component. The context is stored in a
 * static field so that static code can look up beans by type.
 */
package com.lc.ibps.base.core.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 持有运行中的应用上下文，由宿主应用扫描com.lc.ibps时注册
 */
@Component
public class AppUtil implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	/**
	 * 上下文中该类型的Bean，没有时返回null
	 */
	public static <T> T getBean(Class<T> clazz) {
		// Also returns null before Spring has set the context. getIfAvailable throws if several
		// beans match and none is primary.
		return context == null ? null : context.getBeanProvider(clazz).getIfAvailable();
	}
}
