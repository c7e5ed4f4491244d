/*
 * Checked exception that carries only the cause of a failed connector detection.
 */
package com.velrerix.tcruntime.instance.internal.connector;

public final class ConnectorDetectorException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConnectorDetectorException(Throwable cause) {
		super(cause);
	}
}
