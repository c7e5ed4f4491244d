package com.velrerix.tcruntime.instance.internal.connector;

import java.io.File;
import java.util.Set;

public interface ConnectorFactory {

	/**
	 * @param root the instance directory
	 */
	Set<Connector> getConnectors(File root);
}
