package com.velrerix.tcruntime.instance.internal.instances;

/**
 * Thrown when an instance cannot be found, read or controlled.
 */
public class InstanceException extends Exception {

	private static final long serialVersionUID = 1L;

	public InstanceException(String message) {
		super(message);
	}
}
