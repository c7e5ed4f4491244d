/*
 * Changes the runtime version that an existing instance is pinned to and returns the instance root
 * directory. It reads the instance's current version from its root directory. It takes the target
 * version from the context, or else asks the shared Versions for the latest release of the current
 * major version. It rejects the change if it is not allowed, then pins the new version. Finally it
 * rewrites the instance configuration, where a failure is only printed.
 */
package com.velrerix.tcruntime.instance.internal.modifyversion;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.instanceconfig.InstanceConfiguration;
import com.velrerix.tcruntime.instance.internal.instanceconfig.InstanceConfigurationFactory;
import com.velrerix.tcruntime.instance.internal.instanceconfig.InstanceConfigurationPropertiesException;
import com.velrerix.tcruntime.instance.internal.instances.Instances;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;
import com.velrerix.tcruntime.instance.internal.versions.Version;
import com.velrerix.tcruntime.instance.internal.versions.VersionException;
import com.velrerix.tcruntime.instance.internal.versions.VersionPinner;
import com.velrerix.tcruntime.instance.internal.versions.VersionUtils;
import com.velrerix.tcruntime.instance.internal.versions.Versions;

import java.io.File;

final class ModifyVersionCommandExecutor implements CommandExecutor<ModifyVersionContext> {

    private final File defaultInstanceDirectory;

    private final InstancesFactory instancesFactory;

    private final VersionPinner versionPinner;

    private final Versions versions;

    private final InstanceConfigurationFactory instanceConfigurationFactory;

    ModifyVersionCommandExecutor(File defaultInstanceDirectory, InstancesFactory instancesFactory,
        VersionPinner versionPinner, Versions versions, InstanceConfigurationFactory instanceConfigurationFactory) {
        this.defaultInstanceDirectory = defaultInstanceDirectory;
        this.instancesFactory = instancesFactory;
        this.versionPinner = versionPinner;
        this.versions = versions;
        this.instanceConfigurationFactory = instanceConfigurationFactory;
    }

    @Override
    public File execute(ModifyVersionContext context) throws CommandExecutionFailedException {
        // An instances directory given on the command context takes priority over the one fixed at
        // construction.
        File instanceDirectory = context.hasInstancesDirectory() ? context.getInstancesDirectory()
            : defaultInstanceDirectory;

        Instances instances = instancesFactory.create(instanceDirectory);
        String instanceName = context.getInstanceName();
        // This one root directory is used for reading the current version, pinning and loading the
        // configuration.
        File instanceRoot = instances.getInstance(instanceName).getInstanceRootDirectory();
        Version currentVersion = VersionUtils.getVersion(instanceRoot);
        // A null result means no version could be read from the instance root, and without it
        // neither the default target nor the major-version check can be worked out.
        if (currentVersion == null) {
            throw new CommandExecutionFailedException("Unable to determine current version of instance.");
        }

        // Adding runtimes from the given directory before choosing the target lets the
        // latest-version lookup also see runtimes installed there.
        if (context.hasRuntimesDirectory()) {
            versions.addFromDirectory(context.getRuntimesDirectory());
        }

        Version newVersion;
        if (context.hasVersion()) {
            newVersion = context.getVersion();
        } else {
            // With no explicit version, the target is the newest runtime with the same major
            // number. If the instance already runs that release, checkIfLegalModification rejects
            // it as already configured.
            try {
                newVersion = versions.getLatestMajorVersion(currentVersion.getMajorVersion());
            } catch (VersionException e) {
                throw new CommandExecutionFailedException(e.getMessage());
            }
        }

        // This runs before pinning, so a rejected change leaves the instance untouched.
        checkIfLegalModification(currentVersion, newVersion);

        versionPinner.pin(instanceName, instanceRoot, newVersion, context.getRuntimesDirectory());

        // The configuration is updated only after pinning succeeded. A properties failure is
        // printed and not rethrown, so the command still returns the instance root.
        try {
            InstanceConfiguration instanceConfiguration = instanceConfigurationFactory.load(instanceRoot);
            instanceConfiguration.setRuntimeVersion(newVersion);
            instanceConfigurationFactory.save(instanceConfiguration);
        } catch (InstanceConfigurationPropertiesException e) {
            System.out.printf(
                "An exception occured while modifying instance configuration file. Instance creation will continue. %s",
                e.getMessage());
        }

        return instanceRoot;
    }

    /**
     * Rejects a target equal to the current version, and any target whose major number differs.
     * For example, moving from major 7 to major 8 throws, while moving between two releases of
     * major 7 passes.
     */
    private void checkIfLegalModification(Version currentVersion, Version newVersion)
        throws CommandExecutionFailedException {
        if (currentVersion.equals(newVersion)) {
            throw new CommandExecutionFailedException(String.format(
                "Instance is already configured to run against '%s'.", newVersion));
        }

        int currentMajorVersion = currentVersion.getMajorVersion();
        int newMajorVersion = newVersion.getMajorVersion();

        if (currentMajorVersion != newMajorVersion) {
            throw new CommandExecutionFailedException(
                "An instance cannot be modified to use a different major version of Tomcat, instead create a new instance.");
        }

    }
}
