/*
 * Holds the parsed reinstall arguments: the base class keeps the instance name and directory, and
 * this class adds the optional service username.
 */
package com.velrerix.tcruntime.instance.internal.reinstall;

import com.velrerix.tcruntime.instance.internal.AbstractControlCommandContext;

import java.io.File;

public class ReinstallContext extends AbstractControlCommandContext {

	/**
	 * Null when --username was not given.
	 */
	private final String username;

	ReinstallContext(String instanceName, File instanceDirectory, String username) {
		super(instanceName, instanceDirectory);
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

}
