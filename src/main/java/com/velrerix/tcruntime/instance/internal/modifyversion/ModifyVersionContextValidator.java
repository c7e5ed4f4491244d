/*
 * Checks a modify-version context before execution and throws a ValidationException on the first
 * failure. It first runs the inherited checks on the instances directory and instance name. It
 * then requires the named instance to have a layout identifier and a layout other than combined.
 * If an explicit version is requested, that version must be one of the known runtimes, including
 * any from a given runtimes directory.
 */
package com.velrerix.tcruntime.instance.internal.modifyversion;

import com.velrerix.tcruntime.instance.internal.AbstractInstanceContextValidator;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.ValidationException;
import com.velrerix.tcruntime.instance.internal.instances.Instance;
import com.velrerix.tcruntime.instance.internal.instances.Instances;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;
import com.velrerix.tcruntime.instance.internal.layout.Layout;
import com.velrerix.tcruntime.instance.internal.layout.LayoutUtils;
import com.velrerix.tcruntime.instance.internal.versions.Version;
import com.velrerix.tcruntime.instance.internal.versions.Versions;

import java.io.File;

final class ModifyVersionContextValidator extends AbstractInstanceContextValidator implements
    ContextValidator<ModifyVersionContext> {

    /**
     * Each message is a format string; the first %s receives the instance name, or for
     * VERSION_MESSAGE the requested version followed by the list of valid versions.
     */
    private static final String NO_LAYOUT_FILE_MESSAGE = "Instance '%s' does not have a .layout file and therefore cannot have its version modified";

    private static final String LAYOUT_MESSAGE = "Instance '%s' uses a combined layout and therefore cannot have its version modified";

    private static final String VERSION_MESSAGE = "Version '%s' is not a valid version. Please select from the following: %s.";

    private final Versions versions;

    ModifyVersionContextValidator(File defaultInstanceDirectory, InstancesFactory instancesFactory, Versions versions) {
        super(instancesFactory, defaultInstanceDirectory);
        this.versions = versions;
    }

    @Override
    public void validate(ModifyVersionContext context) throws ValidationException {
        // The name is checked before the layout because the layout check looks the instance up by
        // that name.
        validateInstanceDirectory(context);
        validateInstanceName(context);
        validateInstanceLayout(context);
        validateVersion(context);
    }

    private void validateInstanceLayout(ModifyVersionContext context) throws ValidationException {
        // The directory is chosen the same way the executor chooses it, so validation inspects the
        // same instance that will be modified.
        File instancesDirectory = context.hasInstancesDirectory() ? context.getInstancesDirectory()
            : defaultInstanceDirectory;
        Instances instances = instancesFactory.create(instancesDirectory);
        Instance instance = instances.getInstance(context.getInstanceName());
        if (instance != null) {
            File instanceRoot = instance.getInstanceRootDirectory();
            // A missing layout identifier is rejected first, because without one the layout cannot
            // be read.
            if (!LayoutUtils.hasLayoutIdentifier(instanceRoot)) {
                String message = String.format(NO_LAYOUT_FILE_MESSAGE, context.getInstanceName());
                throw new ValidationException(message);
            } else if (LayoutUtils.getLayout(instanceRoot) == Layout.COMBINED) {
                String message = String.format(LAYOUT_MESSAGE, context.getInstanceName());
                throw new ValidationException(message);
            }
        } else {
            throw new ValidationException("Instance not found");
        }
    }

    private void validateVersion(ModifyVersionContext context) throws ValidationException {
        // Without an explicit version nothing is checked here, because the executor then picks the
        // latest release of the current major version itself.
        if (context.hasVersion()) {
            if (context.hasRuntimesDirectory()) {
                // The runtimes directory is added before the check so versions installed only
                // there count as valid.
                versions.addFromDirectory(context.getRuntimesDirectory());
            }
            Version version = context.getVersion();
            if (!versions.isValidVersion(version)) {
                String message = String.format(VERSION_MESSAGE, version, versions.getValidVersions());
                throw new ValidationException(message);
            }
        }
    }
}
