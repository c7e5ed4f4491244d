/*
 * Carries out a reinstall context. It picks the instance directory, builds the instances for that
 * directory, looks up the named instance's control command and asks it to reinstall. The reinstall
 * receives the optional username and writes its output to the shared stream.
 */
package com.velrerix.tcruntime.instance.internal.reinstall;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.instances.InstanceException;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;

/**
 * Uninstalls and installs the service again through the wrapper; on Windows only.
 */
public class ReinstallCommandExecutor implements CommandExecutor<ReinstallContext> {

	private final IndentingPrintStream out;

	private final File defaultInstanceDirectory;

	private final InstancesFactory instancesFactory;

	ReinstallCommandExecutor(IndentingPrintStream out, File defaultInstanceDirectory, InstancesFactory instancesFactory) {
		this.out = out;
		this.defaultInstanceDirectory = defaultInstanceDirectory;
		this.instancesFactory = instancesFactory;
	}

	public File execute(ReinstallContext context) throws CommandExecutionFailedException {
		// A directory given in the context takes precedence; otherwise the default passed in by
		// ReinstallCommandFactory is used.
		File instanceDirectory = context.hasInstanceDirectory() ? context.getInstanceDirectory() : defaultInstanceDirectory;
		try {
			instancesFactory.create(instanceDirectory).getInstanceControlCommand(context.getInstanceName()).reinstall(out, context.getUsername());
		} catch (InstanceException e) {
			// Only the message is carried over; the InstanceException is not attached as the
			// cause.
			throw new CommandExecutionFailedException(e.getMessage());
		}
		// Reinstall produces no file, so null is returned whenever no exception was thrown.
		return null;
	}

}
