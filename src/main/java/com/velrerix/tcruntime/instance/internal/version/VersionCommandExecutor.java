/*
 * Prints either one instance's runtime version or the product version and edition, depending on
 * whether the context names an instance. With a name, the instances directory comes from the
 * context if it has one, else from the default given at construction, and the instance root found
 * there is returned. Without a name, null is returned. Instance and version lookup failures are
 * rethrown as CommandExecutionFailedException carrying only the original message.
 */
package com.velrerix.tcruntime.instance.internal.version;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.instances.InstanceException;
import com.velrerix.tcruntime.instance.internal.instances.InstanceUtils;
import com.velrerix.tcruntime.instance.internal.instances.Instances;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.util.TcsVersionUtils;
import com.velrerix.tcruntime.instance.internal.versions.Version;
import com.velrerix.tcruntime.instance.internal.versions.VersionException;

import java.io.File;

/**
 * {@link CommandExecutor} for {@link VersionCommand}.
 * 
 */
public class VersionCommandExecutor implements CommandExecutor<VersionContext> {

    private final IndentingPrintStream out;

    private final File defaultInstanceDirectory;

    /**
     * Builds the Instances lookup for whichever instances directory is chosen, so a fresh one is
     * created on each execute call that names an instance.
     */
    private final InstancesFactory instancesFactory;

    /**
     * Creates a {@link VersionCommandExecutor}.
     * 
     * @param out The {@link IndentingPrintStream} to print to.
     * @param defaultInstanceDirectory The {@link File} of the default server instance directory.
     * @param instancesFactory The {@link InstancesFactory} that is used to create an {@link Instances}.
     */
    VersionCommandExecutor(IndentingPrintStream out, File defaultInstanceDirectory, InstancesFactory instancesFactory) {
        this.out = out;
        this.defaultInstanceDirectory = defaultInstanceDirectory;
        this.instancesFactory = instancesFactory;
    }

    /**
     * {@inheritDoc}
     */
    public File execute(VersionContext context) throws CommandExecutionFailedException {
        String instanceName = context.getInstanceName();
        // A null instance name sends the call to the product-wide branch below.
        if (instanceName != null) {
            // A directory set on the context overrides the constructor default for this call only;
            // the default field itself is never changed.
            File instancesDirectory = context.hasInstancesDirectory()
                                                                     ? context.getInstancesDirectory()
                                                                     : defaultInstanceDirectory;
            Instances instances = instancesFactory.create(instancesDirectory);
            File instanceRoot = instances.getInstance(instanceName).getInstanceRootDirectory();
            try {
                String runtimeVersion = InstanceUtils.getRuntimeVersion(instanceRoot);
                out.println(String.format("tc Runtime instance '%s' version '%s'", instanceName, runtimeVersion));
                // The caller receives the root directory of the instance whose version was just
                // printed.
                return instanceRoot;
            } catch (InstanceException e) {
                throw new CommandExecutionFailedException(e.getMessage());
            }
        } else {
            try {
                Version tcsVersion = TcsVersionUtils.getTcsVersion();
                String edition = TcsVersionUtils.getEdition();
                out.println(String.format("tc Server version '%s' edition '%s'", tcsVersion, edition));
                // No single instance is involved in this branch, so null is returned instead of a
                // directory.
                return null;
            } catch (VersionException e) {
                throw new CommandExecutionFailedException(e.getMessage());
            }
        }
    }
}
