/*
 * Reports the running status of one instance. It picks the instance directory, creates Instances
 * for it, fetches the named instance's control command and lets that command write the status to
 * the output stream. An InstanceException from the lookup or the call is rethrown as
 * CommandExecutionFailedException carrying only its message.
 */
package com.velrerix.tcruntime.instance.internal.status;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.instances.InstanceException;
import com.velrerix.tcruntime.instance.internal.instances.Instances;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;

/**
 * Prints the running status of one named instance, resolved inside the instance directory.
 */
public class StatusCommandExecutor implements CommandExecutor<StatusContext> {

    private final IndentingPrintStream out;

    private final File defaultInstanceDirectory;

    private final InstancesFactory instancesFactory;

    StatusCommandExecutor(IndentingPrintStream out, File defaultInstanceDirectory, InstancesFactory instancesFactory) {
        this.out = out;
        this.defaultInstanceDirectory = defaultInstanceDirectory;
        this.instancesFactory = instancesFactory;
    }

    @Override
    public File execute(StatusContext context) throws CommandExecutionFailedException {
        // A directory given in the context wins; otherwise the default directory supplied by
        // StatusCommandFactory is used.
        File instanceDirectory = context.hasInstanceDirectory() ? context.getInstanceDirectory() : defaultInstanceDirectory;
        Instances instances = instancesFactory.create(instanceDirectory);

        try {
            instances.getInstanceControlCommand(context.getInstanceName()).status(out);
        } catch (InstanceException e) {
            throw new CommandExecutionFailedException(e.getMessage());
        }

        // Status produces no file, so the result is null.
        return null;
    }
}
