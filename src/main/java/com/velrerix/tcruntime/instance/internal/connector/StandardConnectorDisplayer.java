/*
 * Prints a "Connectors:" heading and then one indented line per connector, in ascending port
 * order.
 */
package com.velrerix.tcruntime.instance.internal.connector;

import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Lists the connectors by port.
 */
public final class StandardConnectorDisplayer implements ConnectorDisplayer {

	private final IndentingPrintStream out;

	public StandardConnectorDisplayer(IndentingPrintStream out) {
		this.out = out;
	}

	@Override
	public void display(Set<Connector> connectors) {
		// Copied into a list because a Set has no order that can be sorted.
		List<Connector> sorted = new ArrayList<Connector>(connectors);
		Collections.sort(sorted, new Comparator<Connector>() {

			@Override
			public int compare(Connector a, Connector b) {
				return a.getPort() - b.getPort();
			}
		});
		out.println("Connectors:");
		out.indent();
		for (Connector connector : sorted) {
			// For example, port 8443, type HTTP11 and secure give "HTTP11 connector on port 8443
			// (secure)".
			out.println(String.format("%s connector on port %d%s", connector.getType(), connector.getPort(),
					connector.isSecure() ? " (secure)" : ""));
		}
		// Undoes the indent raised above, so later output keeps its level.
		out.outdent();
	}
}
