package com.velrerix.tcruntime.instance.internal.instances;

/**
 * Thrown when whether an instance runs cannot be told.
 */
public class InstanceRunningFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	public InstanceRunningFailedException(String message) {
		super(message);
	}
}
