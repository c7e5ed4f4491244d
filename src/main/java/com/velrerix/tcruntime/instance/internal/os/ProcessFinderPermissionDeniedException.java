package com.velrerix.tcruntime.instance.internal.os;

/**
 * Thrown when a process may not be read by this user.
 */
public class ProcessFinderPermissionDeniedException extends ProcessFinderException {

	private static final long serialVersionUID = 1L;

	public ProcessFinderPermissionDeniedException(String message) {
		super(message);
	}
}
