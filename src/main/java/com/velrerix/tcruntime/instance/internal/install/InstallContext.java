/*
 * Adds the optional service account name to the instance name and directory that
 * AbstractControlCommandContext holds for an install request.
 */
package com.velrerix.tcruntime.instance.internal.install;

import com.velrerix.tcruntime.instance.internal.AbstractControlCommandContext;

import java.io.File;

public class InstallContext extends AbstractControlCommandContext {

	/**
	 * Null when --username was not given.
	 */
	private final String username;

	/**
	 * The username is stored as given, null included; the executor passes it on unchanged.
	 */
	InstallContext(String instanceName, File instanceDirectory, String username) {
		super(instanceName, instanceDirectory);
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

}
