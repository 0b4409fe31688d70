/*
 * Collects validation messages in insertion order. With no messages there is no error, and
 * toString gives an empty string; otherwise toString joins the messages with "; ".
 */
package com.lc.ibps.base.framework.validation.handler;

import java.util.ArrayList;
import java.util.List;

public class HandlerValidationErrors {

	private final List<String> messages = new ArrayList<>();

	public void addError(String message) {
		messages.add(message);
	}

	public boolean hasError() {
		return !messages.isEmpty();
	}

	@Override
	public String toString() {
		return String.join("; ", messages);
	}
}
