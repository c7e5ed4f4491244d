/*
 * Immutable record of one connector's port, type and secure flag; it keeps Object's identity
 * equality, so a Set holds each instance separately.
 */
package com.velrerix.tcruntime.instance.internal.connector;

/**
 * A connector of an instance's conf/server.xml.
 */
public final class Connector {

	private final int port;

	private final ConnectorType type;

	private final boolean secure;

	public Connector(int port, ConnectorType type, boolean secure) {
		this.port = port;
		this.type = type;
		this.secure = secure;
	}

	public int getPort() {
		return port;
	}

	public ConnectorType getType() {
		return type;
	}

	public boolean isSecure() {
		return secure;
	}
}
