package com.velrerix.tcruntime.instance.internal;

/**
 * Thrown when a command fails while it is executed.
 */
public class CommandExecutionFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	public CommandExecutionFailedException(String message) {
		super(message);
	}
}
