package com.velrerix.tcruntime.instance.internal;

import java.io.File;

/**
 * A command of the command line program.
 */
public interface Command {

	String getSummary();

	String getUsage();

	/**
	 * @return the root directory of the instance the command worked on, or null
	 */
	File execute(String[] arguments) throws UsageException, ValidationException, CommandExecutionFailedException;
}
