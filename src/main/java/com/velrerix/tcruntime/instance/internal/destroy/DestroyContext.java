/*
 * Holds the parsed destroy arguments: the instance name and directory from the base context, plus
 * whether confirmation is skipped.
 */
package com.velrerix.tcruntime.instance.internal.destroy;

import com.velrerix.tcruntime.instance.internal.AbstractControlCommandContext;

import java.io.File;

public class DestroyContext extends AbstractControlCommandContext {

	/**
	 * True when --no-prompt was given on the command line.
	 */
	private final boolean ignoreConfirmation;

	DestroyContext(String instanceName, File instanceDirectory, boolean ignoreConfirmation) {
		super(instanceName, instanceDirectory);
		this.ignoreConfirmation = ignoreConfirmation;
	}

	public boolean getIgnoreConfirmation() {
		return ignoreConfirmation;
	}

}
