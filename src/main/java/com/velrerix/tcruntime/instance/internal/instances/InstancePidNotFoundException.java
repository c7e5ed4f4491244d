package com.velrerix.tcruntime.instance.internal.instances;

/**
 * Thrown when an instance's process id file is not there.
 */
public class InstancePidNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public InstancePidNotFoundException(String message) {
		super(message);
	}
}
