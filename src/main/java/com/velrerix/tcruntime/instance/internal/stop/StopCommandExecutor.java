/*
 * Stops one instance. It picks the instance directory, creates Instances for it, fetches the named
 * instance's control command and calls stop with the output stream and the context's timeout. An
 * InstanceException is rethrown as CommandExecutionFailedException carrying only its message, and
 * null is returned because no file results.
 */
package com.velrerix.tcruntime.instance.internal.stop;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.instances.InstanceException;
import com.velrerix.tcruntime.instance.internal.instances.Instances;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;

/**
 * Stops one named instance, resolved inside the instance directory.
 */
public class StopCommandExecutor implements CommandExecutor<StopContext> {

    private final IndentingPrintStream out;

    private final File defaultInstanceDirectory;

    private final InstancesFactory instancesFactory;

    StopCommandExecutor(IndentingPrintStream out, File defaultInstanceDirectory, InstancesFactory instancesFactory) {
        this.out = out;
        this.defaultInstanceDirectory = defaultInstanceDirectory;
        this.instancesFactory = instancesFactory;
    }

    @Override
    public File execute(StopContext context) throws CommandExecutionFailedException {
        // A directory given in the context wins; otherwise the default directory supplied by
        // StopCommandFactory is used.
        File instanceDirectory = context.hasInstanceDirectory() ? context.getInstanceDirectory() : defaultInstanceDirectory;
        // A new Instances is created on every execution from the resolved directory.
        Instances instances = instancesFactory.create(instanceDirectory);

        try {
            // The timeout is the number of seconds to wait for a graceful stop before forcing
            // termination.
            instances.getInstanceControlCommand(context.getInstanceName()).stop(out, context.getTimeout());
        } catch (InstanceException e) {
            throw new CommandExecutionFailedException(e.getMessage());
        }

        return null;
    }
}
