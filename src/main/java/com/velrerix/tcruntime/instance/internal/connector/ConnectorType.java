package com.velrerix.tcruntime.instance.internal.connector;

/**
 * The kinds of Tomcat connector, told apart by their protocol attribute.
 */
public enum ConnectorType {

	HTTP11, AJP13, BIO, NIO, APR, OAJP, NAJP, AJPAPR, UNKNOWN
}
