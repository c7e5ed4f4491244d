package com.velrerix.tcruntime.instance.internal;

/**
 * Thrown when a command's context is not valid.
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}
}
