package com.lc.ibps.base.framework.validation.handler;

/**
 * 处理器校验
 *
 * @param <T> 校验的类型
 */
public interface IHandlerValidator<T> {

	/**
	 * The errors found for key. hasError() false means the check passed.
	 */
	HandlerValidationErrors validate(String key);
}
