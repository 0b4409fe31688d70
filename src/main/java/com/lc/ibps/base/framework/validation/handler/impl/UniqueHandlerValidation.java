/*
 * A JVM-wide key lock: a static concurrent map from each key to the validator holding it. validate
 * takes a key and release frees it.
 */
package com.lc.ibps.base.framework.validation.handler.impl;

import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 唯一性校验：另一运行持有key时报错，只释放自己取得的key
 */
public class UniqueHandlerValidation implements IHandlerValidator<UniqueHandlerValidation> {

	/**
	 * Shared by all instances, so two validators with the same key exclude each other across
	 * threads.
	 */
	private static final Map<String, UniqueHandlerValidation> HOLDERS = new ConcurrentHashMap<>();

	private final String action;

	/**
	 * 本校验取得的key，未取得时为null
	 */
	private String heldKey;

	public UniqueHandlerValidation(String action) {
		this.action = action;
	}

	@Override
	public HandlerValidationErrors validate(String key) {
		HandlerValidationErrors errors = new HandlerValidationErrors();
		// putIfAbsent is atomic. It returns null when this call took the key, and the current
		// holder otherwise. If the holder is this validator, validate is being repeated and passes
		// again.
		UniqueHandlerValidation holder = HOLDERS.putIfAbsent(key, this);
		if (holder == null || holder == this) {
			heldKey = key;
		} else {
			errors.addError("[" + key + "] is held by action [" + holder.action + "]");
		}
		return errors;
	}

	public void release() {
		if (heldKey != null) {
			// The two-argument remove frees the key only if this validator still holds it, so it
			// never frees another validator's hold.
			HOLDERS.remove(heldKey, this);
			// Clearing the field makes a second release do nothing.
			heldKey = null;
		}
	}
}
