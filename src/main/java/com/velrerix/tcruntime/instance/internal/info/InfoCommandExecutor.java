/*
 * Carries out info. It resolves the instances directory from the context, or from the default
 * given at construction, and builds an Instances view through the InstancesFactory. It then asks
 * the named instance's control command to print its information to the shared stream. An
 * InstanceException is rethrown as CommandExecutionFailedException with the same message.
 */
package com.velrerix.tcruntime.instance.internal.info;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.instances.InstanceException;
import com.velrerix.tcruntime.instance.internal.instances.Instances;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;

/**
 * Prints the information of one named instance, resolved inside the instance directory.
 */
public class InfoCommandExecutor implements CommandExecutor<InfoContext> {

	private final IndentingPrintStream out;

	/**
	 * InfoCommandFactory passes the same default to the validator, so the directory that was
	 * checked is the one searched here.
	 */
	private final File defaultInstanceDirectory;

	private final InstancesFactory instancesFactory;

	InfoCommandExecutor(IndentingPrintStream out, File defaultInstanceDirectory, InstancesFactory instancesFactory) {
		this.out = out;
		this.defaultInstanceDirectory = defaultInstanceDirectory;
		this.instancesFactory = instancesFactory;
	}

	@Override
	public File execute(InfoContext context) throws CommandExecutionFailedException {
		// A context directory, for example from the command line, takes precedence; otherwise the
		// construction-time default is used.
		File instanceDirectory = context.hasInstanceDirectory() ? context.getInstanceDirectory() : defaultInstanceDirectory;
		Instances instances = instancesFactory.create(instanceDirectory);

		// The lookup of the instance name and the printing both happen inside the try, so an
		// unknown name fails the same way as a failure during printing.
		try {
			// The running status is left to the status command.
			instances.getInstanceControlCommand(context.getInstanceName()).info(out, false);
		} catch (InstanceException e) {
			// Only the message is kept; the cause is not chained.
			throw new CommandExecutionFailedException(e.getMessage());
		}

		// Info yields no File result.
		return null;
	}
}
