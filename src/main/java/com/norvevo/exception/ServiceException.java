/*
 * Unchecked exception for failed service calls, with a message and an optional cause.
 */
package com.norvevo.exception;

/**
 * 服务调用异常
 */
public class ServiceException extends RuntimeException {

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
