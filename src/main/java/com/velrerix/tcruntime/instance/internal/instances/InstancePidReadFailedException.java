package com.velrerix.tcruntime.instance.internal.instances;

/**
 * Thrown when an instance's process id file cannot be read.
 */
public class InstancePidReadFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	public InstancePidReadFailedException(String message) {
		super(message);
	}
}
