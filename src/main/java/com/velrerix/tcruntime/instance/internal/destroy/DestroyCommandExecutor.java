/*
 * Runs a validated destroy context by resolving the instance directory and handing the removal to
 * a StandardControlCommand. The no-prompt choice is passed along, and progress goes to the shared
 * output stream. Instance and console failures surface as CommandExecutionFailedException.
 */
package com.velrerix.tcruntime.instance.internal.destroy;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.instances.ConsoleNotFoundException;
import com.velrerix.tcruntime.instance.internal.instances.ControlCommand;
import com.velrerix.tcruntime.instance.internal.instances.InstanceException;
import com.velrerix.tcruntime.instance.internal.instances.StandardControlCommand;
import com.velrerix.tcruntime.instance.internal.util.DirectoryUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;

public class DestroyCommandExecutor implements CommandExecutor<DestroyContext> {

	private final IndentingPrintStream out;

	DestroyCommandExecutor(IndentingPrintStream out) {
		this.out = out;
	}

	public File execute(DestroyContext context) throws CommandExecutionFailedException {

		// Without an explicit directory, the default instance directory is looked up at execution
		// time, not when the command is created.
		File instanceDirectory = context.hasInstanceDirectory() ? context.getInstanceDirectory()
				: DirectoryUtils.getDefaultInstanceDirectory();

		ControlCommand destroyCommand = new StandardControlCommand(context.getInstanceName(), instanceDirectory);

		try {
			destroyCommand.destroy(out, context.getIgnoreConfirmation());
		} catch (ConsoleNotFoundException e) {
			// A missing console means the confirmation prompt cannot be shown, so the message
			// points to running with a console or with --no-prompt.
			throw new CommandExecutionFailedException(String.format("%s. Please run again with a console or use --no-prompt.", e.getMessage()));
		} catch (InstanceException e) {
			throw new CommandExecutionFailedException(e.getMessage());
		}

		// Always returns null, whereas the encode executor returns the instance root.
		return null;
	}

}
