/*
 * Runs the restart command. It takes the instance directory from the context or from a default,
 * gets the instances there from the factory, and asks the named instance's control command to
 * restart, writing progress to the indenting stream. Instance errors become command failures.
 */
package com.velrerix.tcruntime.instance.internal.restart;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.instances.InstanceException;
import com.velrerix.tcruntime.instance.internal.instances.Instances;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;

public class RestartCommandExecutor implements CommandExecutor<RestartContext> {
    
    private final IndentingPrintStream out;
    
    private final File defaultInstanceDirectory;

    private final InstancesFactory instancesFactory;

    RestartCommandExecutor(IndentingPrintStream out, File defaultInstanceDirectory, InstancesFactory instancesFactory) {
        this.out = out;
        this.defaultInstanceDirectory = defaultInstanceDirectory;
        this.instancesFactory = instancesFactory;
    }

    @Override
    public File execute(RestartContext context) throws CommandExecutionFailedException {
        // When the context has no directory, the directory given at construction is used.
        File instanceDirectory = context.hasInstanceDirectory() ? context.getInstanceDirectory() : defaultInstanceDirectory;
        Instances instances = instancesFactory.create(instanceDirectory);
        
        try {
            // The timeout is the number of seconds to wait for a graceful stop before forcing
            // termination; it goes first, as restart passes its first value to stop.
            instances.getInstanceControlCommand(context.getInstanceName()).restart(out, context.getTimeout(), context.getWait());
        } catch (InstanceException e) {
            // Only the message is carried over, and the original exception is not attached.
            throw new CommandExecutionFailedException(e.getMessage());
        }
        
        // Always returns null, so a restart yields no file.
        return null;
    }
}
