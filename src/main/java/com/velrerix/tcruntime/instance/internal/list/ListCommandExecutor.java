/*
 * Prints every valid tc instance found in an instances directory, with each instance's info nested
 * one indent level below its name. The directory comes from the list context when it carries one,
 * and otherwise from the default given at construction. An Instances view of that directory is
 * built through the injected factory, and each instance's control command writes its info to the
 * shared indenting stream.
 */
package com.velrerix.tcruntime.instance.internal.list;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.instances.ControlCommand;
import com.velrerix.tcruntime.instance.internal.instances.Instance;
import com.velrerix.tcruntime.instance.internal.instances.InstanceException;
import com.velrerix.tcruntime.instance.internal.instances.Instances;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;
import java.io.IOException;

final class ListCommandExecutor implements CommandExecutor<ListContext> {
    private final IndentingPrintStream out;
    private final File defaultInstanceDirectory;
    private final InstancesFactory instancesFactory;

    ListCommandExecutor(IndentingPrintStream out, File defaultInstanceDirectory, InstancesFactory instancesFactory) {
        this.out = out;
        this.defaultInstanceDirectory = defaultInstanceDirectory;
        this.instancesFactory = instancesFactory;
    }

    @Override
    public File execute(ListContext context) throws CommandExecutionFailedException {
        // hasInstancesDirectory is false only when the context holds null, and in that case the
        // constructor default is the directory that gets listed.
        File instanceDirectory = context.hasInstancesDirectory() ? context.getInstancesDirectory()
                : this.defaultInstanceDirectory;
        Instances instances = this.instancesFactory.create(instanceDirectory);

        try {
            // The canonical path is resolved before any indent, so an IOException here aborts the
            // command with nothing indented.
            this.out.println(String.format("Listing instances in '%s'", instanceDirectory.getCanonicalPath()));
        } catch (IOException e) {
            throw new CommandExecutionFailedException(e.getMessage());
        }

        this.out.indent();

        for (Instance instance : instances.getValidInstances()) {
            this.out.println(String.format("%s Info:", instance.getName()));
            this.out.indent();
            // A failure for one instance is printed under its name and the loop moves on to the
            // next one; outdent runs in both paths, which keeps the indent level balanced.
            try {
                ControlCommand instanceControlCommand = instances.getInstanceControlCommand(instance.getName());
                instanceControlCommand.info(this.out, true);
            } catch (InstanceException e) {
                this.out.println(String.format("Error while attempting to obtain status: %s", e.getMessage()));
            }
            this.out.outdent();
        }

        this.out.outdent();

        // Listing produces no file, so null is returned.
        return null;
    }

}
