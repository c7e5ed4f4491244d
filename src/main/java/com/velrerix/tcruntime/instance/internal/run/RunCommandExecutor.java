/*
 * Executes a run context. It uses the context's directory or the default one, builds the instances
 * for that directory, and calls the named instance's control command with the shared output
 * stream.
 */
package com.velrerix.tcruntime.instance.internal.run;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.instances.InstanceException;
import com.velrerix.tcruntime.instance.internal.instances.Instances;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;

/**
 * Runs one named instance in the foreground, resolved inside the instance directory.
 */
public class RunCommandExecutor implements CommandExecutor<RunContext> {

    private final IndentingPrintStream out;

    private final File defaultInstanceDirectory;

    private final InstancesFactory instancesFactory;

    RunCommandExecutor(IndentingPrintStream out, File defaultInstanceDirectory, InstancesFactory instancesFactory) {
        this.out = out;
        this.defaultInstanceDirectory = defaultInstanceDirectory;
        this.instancesFactory = instancesFactory;
    }

    @Override
    public File execute(RunContext context) throws CommandExecutionFailedException {
        // A directory given in the context wins; otherwise the default handed in by
        // RunCommandFactory applies.
        File instanceDirectory = context.hasInstanceDirectory() ? context.getInstanceDirectory() : defaultInstanceDirectory;
        // Built outside the try, so only failures from the lookup or the run are turned into
        // CommandExecutionFailedException.
        Instances instances = instancesFactory.create(instanceDirectory);

        try {
            // No option asks for JPDA, so the instance always runs without it.
            instances.getInstanceControlCommand(context.getInstanceName()).run(out, false);
        } catch (InstanceException e) {
            // Only the message is passed on; the original InstanceException is not kept as the
            // cause.
            throw new CommandExecutionFailedException(e.getMessage());
        }

        // No file comes out of a run, so null is returned whenever no exception was thrown.
        return null;
    }
}
