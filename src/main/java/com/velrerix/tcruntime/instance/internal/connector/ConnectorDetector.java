package com.velrerix.tcruntime.instance.internal.connector;

import java.io.File;

public interface ConnectorDetector {

	/**
	 * @param instanceDirectory the instance whose conf/server.xml is read
	 */
	boolean hasConnector(File instanceDirectory) throws ConnectorDetectorException;
}
