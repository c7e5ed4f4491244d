/*
 * Runs the start command. It takes the instance directory from the context or from the default
 * given at construction, gets the instances there, and starts the named instance with the
 * context's wait, writing progress to the indenting stream. Instance errors are rethrown as
 * command failures that carry only their message.
 */
package com.velrerix.tcruntime.instance.internal.start;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.instances.InstanceException;
import com.velrerix.tcruntime.instance.internal.instances.Instances;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;

public class StartCommandExecutor implements CommandExecutor<StartContext> {

    private final IndentingPrintStream out;

    private final File defaultInstanceDirectory;

    private final InstancesFactory instancesFactory;

    StartCommandExecutor(IndentingPrintStream out, File defaultInstanceDirectory, InstancesFactory instancesFactory) {
        this.out = out;
        this.defaultInstanceDirectory = defaultInstanceDirectory;
        this.instancesFactory = instancesFactory;
    }

    @Override
    public File execute(StartContext context) throws CommandExecutionFailedException {
        // When the context has no directory, the directory given at construction is used, as
        // restart also does.
        File instanceDirectory = context.hasInstanceDirectory() ? context.getInstanceDirectory() : defaultInstanceDirectory;
        Instances instances = instancesFactory.create(instanceDirectory);
        
        try {
            instances.getInstanceControlCommand(context.getInstanceName()).start(out, context.getWait());
        } catch (InstanceException e) {
            throw new CommandExecutionFailedException(e.getMessage());
        }
        
        // Always returns null, so a start yields no file.
        return null;
    }
}
