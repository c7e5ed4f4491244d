package com.velrerix.tcruntime.instance.internal;

import java.io.File;

/**
 * Executes a command for a validated context.
 */
public interface CommandExecutor<C> {

	/**
	 * @return the root directory of the instance the command worked on, or null
	 */
	File execute(C context) throws CommandExecutionFailedException;
}
