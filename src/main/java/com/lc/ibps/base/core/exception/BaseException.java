/*
 * Unchecked exception carrying an integer status code. The wrapping constructor sets the code to 0
 * and takes its message from the cause.
 */
package com.lc.ibps.base.core.exception;

/**
 * 带状态码的运行时异常
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int code;

	public BaseException(int code, String message, Object... args) {
		super(message);
		this.code = code;
	}

	public BaseException(Throwable cause) {
		super(cause);
		this.code = 0;
	}

	public int getCode() {
		return code;
	}
}
