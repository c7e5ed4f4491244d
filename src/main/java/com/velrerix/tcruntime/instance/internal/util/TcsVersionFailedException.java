/*
 * Checked exception for failures to work out parts of the tc Server version; each constructor
 * passes its message and cause straight to Exception.
 */
package com.velrerix.tcruntime.instance.internal.util;

public class TcsVersionFailedException extends Exception {

	/**
	 * Required because of Serializable
	 */
	private static final long serialVersionUID = 1L;

	public TcsVersionFailedException() {
		super();
	}

	public TcsVersionFailedException(String s) {
		super(s);
	}

	public TcsVersionFailedException(String s, Throwable throwable) {
		super(s, throwable);
	}

	public TcsVersionFailedException(Throwable throwable) {
		super(throwable);
	}
}
