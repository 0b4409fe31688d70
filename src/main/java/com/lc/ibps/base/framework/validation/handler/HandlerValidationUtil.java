/*
 * Factory and cleanup for the key-holding validation. The call order is: create, call
 * validate(key) to take the key, run the work, then call processAfterInvoke to free the key. The
 * tests make that last call in a finally block.
 */
package com.lc.ibps.base.framework.validation.handler;

import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;

public class HandlerValidationUtil {

	/**
	 * 创建唯一性校验：同一key同时只允许一次运行持有，持有在validate(key)时取得
	 *
	 * @param key    调用方随后以同一key校验
	 * @param owner  调用方传入null，唯一性校验不使用
	 * @param params 调用方传入null，唯一性校验不使用
	 */
	public static IHandlerValidator<UniqueHandlerValidation> createUniqueHandlerValidator2(String key, String action, Object owner, Object params) {
		// The key is not read here; only validate takes it. The action is kept so that a refused
		// caller's error names the current holder.
		return new UniqueHandlerValidation(action);
	}

	/**
	 * 执行完成后释放校验所持有的key，validator可为null
	 */
	public static void processAfterInvoke(IHandlerValidator<?> validator) {
		// Validators of other types, and null, pass through untouched.
		if (validator instanceof UniqueHandlerValidation) {
			((UniqueHandlerValidation) validator).release();
		}
	}
}
