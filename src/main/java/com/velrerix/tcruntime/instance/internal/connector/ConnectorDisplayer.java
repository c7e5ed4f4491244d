/*
 * Prints a set of connectors; the standard implementation sorts them by port.
 */
package com.velrerix.tcruntime.instance.internal.connector;

import java.util.Set;

public interface ConnectorDisplayer {

	void display(Set<Connector> connectors);
}
