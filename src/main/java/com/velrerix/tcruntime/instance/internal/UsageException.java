package com.velrerix.tcruntime.instance.internal;

/**
 * Thrown when a command is used with wrong arguments or options.
 */
public class UsageException extends Exception {

	private static final long serialVersionUID = 1L;

	public UsageException() {
		super();
	}

	public UsageException(String message) {
		super(message);
	}
}
