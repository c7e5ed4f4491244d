/*
 * Checked exception with only a message, raised for a directory that already exists.
 */
package com.velrerix.tcruntime.instance.internal.util;

public class DirectoryExistsException extends Exception {
	private static final long serialVersionUID = 1L;

	public DirectoryExistsException(String message) {
		super(message);
	}
}
