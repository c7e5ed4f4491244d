package com.velrerix.tcruntime.instance.internal.os;

/**
 * Thrown when the processes of the machine cannot be read.
 */
public class ProcessFinderException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProcessFinderException(String message) {
		super(message);
	}
}
