/*
 * Holds the instance name and an optional instances directory, where null means no directory was
 * given and the validators fall back to their default.
 */
package com.velrerix.tcruntime.instance.internal;

import java.io.File;

/**
 * <p>
 * Defines the abstract <code>InstanceContext</code> type.
 * </p>
 */
public class AbstractInstanceContext {

	private final String instanceName;
	private final File instancesDirectory;

	public AbstractInstanceContext(String instanceName, File instancesDirectory) {
		this.instanceName = instanceName;
		this.instancesDirectory = instancesDirectory;
	}

	/**
	 * False when no directory was given, so validation skips the directory check.
	 */
	public boolean hasInstancesDirectory() {
		return this.instancesDirectory != null;
	}

	public String getInstanceName() {
		return this.instanceName;
	}

	public File getInstancesDirectory() {
		return this.instancesDirectory;
	}

}
