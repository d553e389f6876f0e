/*
 * Unchecked exception for business-rule failures, with a message and an optional cause.
 */
package com.norvevo.exception;

/**
 * 业务异常
 */
public class BusinessException extends RuntimeException {

	public BusinessException(String message) {
		super(message);
	}

	public BusinessException(String message, Throwable cause) {
		super(message, cause);
	}
}
