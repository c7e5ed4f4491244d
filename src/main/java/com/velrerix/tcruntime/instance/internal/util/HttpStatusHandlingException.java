package com.velrerix.tcruntime.instance.internal.util;

import org.apache.http.HttpException;

/**
 * An HTTP response whose status was not accepted; the message is the reason phrase.
 */
public class HttpStatusHandlingException extends HttpException {
	private static final long serialVersionUID = 1L;

	private final int statusCode;

	public HttpStatusHandlingException(String reasonPhrase, int statusCode) {
		super(reasonPhrase);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
