package com.velrerix.tcruntime.instance.internal;

import java.io.File;

/**
 * Context of a command that works on one instance.
 */
public abstract class AbstractControlCommandContext {

	private final String instanceName;

	/**
	 * Null means no directory was given and the default instances directory is used.
	 */
	private final File instanceDirectory;

	protected AbstractControlCommandContext(String instanceName, File instanceDirectory) {
		this.instanceName = instanceName;
		this.instanceDirectory = instanceDirectory;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public boolean hasInstanceDirectory() {
		return instanceDirectory != null;
	}

	public File getInstanceDirectory() {
		return instanceDirectory;
	}
}
