/*
 * Runs an uninstall. It picks the instances directory, looks up the named instance through the
 * InstancesFactory, and asks that instance's control command to uninstall, printing to the shared
 * stream. An InstanceException is turned into a CommandExecutionFailedException that carries only
 * its message.
 */
package com.velrerix.tcruntime.instance.internal.uninstall;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.instances.InstanceException;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;

/**
 * Removes the service through the wrapper; on Windows only.
 */
public class UninstallCommandExecutor implements CommandExecutor<UninstallContext> {

    private final IndentingPrintStream out;

    private final File defaultInstanceDirectory;

    private final InstancesFactory instancesFactory;

    UninstallCommandExecutor(IndentingPrintStream out, File defaultInstanceDirectory, InstancesFactory instancesFactory) {
        this.out = out;
        this.defaultInstanceDirectory = defaultInstanceDirectory;
        this.instancesFactory = instancesFactory;
    }

    public File execute(UninstallContext context) throws CommandExecutionFailedException {
        // A directory set in the context wins; otherwise the default handed in by the factory is
        // used.
        File instanceDirectory = context.hasInstanceDirectory() ? context.getInstanceDirectory() : defaultInstanceDirectory;
        try {
            // Lookup and uninstall run in one chain, so a failure at either step lands in the same
            // catch.
            instancesFactory.create(instanceDirectory).getInstanceControlCommand(context.getInstanceName()).uninstall(out);
        } catch (InstanceException e) {
            throw new CommandExecutionFailedException(e.getMessage());
        }
        // Uninstalling yields no file, so null is returned.
        return null;
    }

}
