/*
 * Checks an upgrade request before it runs. validate first requires the instance to upgrade to
 * exist, then the optional instances directory, then the instance version. The version step first
 * merges any custom runtimes directory into the shared Versions object, which stays enlarged after
 * validation. An explicit version must be installed and keep the instance's major version.
 * Otherwise a version read from the instance only has to be installed.
 */
package com.velrerix.tcruntime.instance.internal.upgrade;

import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.ValidationException;
import com.velrerix.tcruntime.instance.internal.versions.Version;
import com.velrerix.tcruntime.instance.internal.versions.VersionUtils;
import com.velrerix.tcruntime.instance.internal.versions.Versions;

import java.io.File;

final class UpgradeContextValidator implements ContextValidator<UpgradeContext> {

    /**
     * Filled with the absolute path of the instance to upgrade.
     */
    private static final String INSTANCE_TO_UPGRADE_MESSAGE = "Instance to upgrade directory '%s' does not exist";

    /**
     * The first placeholder takes the rejected version, the second the set from getValidVersions.
     */
    private static final String VERSION_MESSAGE = "The instance's version, '%s', is not available in this installation. "
            + "Please re-run the upgrade and specify a version from the following: %s";

    private final Versions versions;

    UpgradeContextValidator(Versions versions) {
        this.versions = versions;
    }

    @Override
    public void validate(UpgradeContext context) throws ValidationException {
        validateInstanceToUpgrade(context);
        validateInstanceDirectory(context);
        validateInstanceVersion(context);
    }

    private void validateInstanceToUpgrade(UpgradeContext context) throws ValidationException {
        File instanceToUpgrade = context.getInstanceToUpgrade();
        if (!instanceToUpgrade.exists()) {
            String message = String.format(INSTANCE_TO_UPGRADE_MESSAGE, instanceToUpgrade.getAbsolutePath());
            throw new ValidationException(message);
        }
    }

    private void validateInstanceDirectory(UpgradeContext context) throws ValidationException {
        if (context.hasInstanceDirectory()) {
            File instanceDirectory = context.getInstanceDirectory();
            if (!instanceDirectory.exists()) {
                String message = String.format("Instances directory '%s' does not exist",
                        instanceDirectory.getAbsolutePath());
                throw new ValidationException(message);
            }
        }
    }

    /**
     * Adding the runtimes directory must come before any validateVersion call, or a version that
     * only a custom runtime provides would be rejected. When there is neither an explicit version
     * nor a version identifier on the instance, no version check is made.
     */
    private void validateInstanceVersion(UpgradeContext context) throws ValidationException {
        if (context.hasRuntimesDirectory()) {
            versions.addFromDirectory(context.getRuntimesDirectory());
        }
        File instanceToUpgrade = context.getInstanceToUpgrade();
        if (context.hasInstanceVersion()) {
            Version instanceVersion = context.getInstanceVersion();
            validateVersion(instanceVersion);
            // Only the explicit-version branch compares majors; the fallback branch checks the
            // instance's own version, so there is nothing to compare against.
            validateLegalModification(instanceToUpgrade, instanceVersion);
        } else if (VersionUtils.hasVersionIdentifier(instanceToUpgrade)) {
            validateVersion(VersionUtils.getVersion(instanceToUpgrade));
        }
    }

    private void validateVersion(Version version) throws ValidationException {
        if (!versions.isValidVersion(version)) {
            String message = String.format(VERSION_MESSAGE, version, versions.getValidVersions());
            throw new ValidationException(message);
        }
    }

    /**
     * With no current version (null), any installed target passes; otherwise the majors must
     * match, so a current major of 6 with a target major of 7 is rejected.
     */
    private void validateLegalModification(File instanceRoot, Version newVersion) throws ValidationException {
        Version currentVersion = VersionUtils.getVersion(instanceRoot);
        try {
            if (currentVersion != null) {
                int currentMajorVersion = currentVersion.getMajorVersion();
                int newMajorVersion = newVersion.getMajorVersion();
                if (currentMajorVersion != newMajorVersion) {
                    throw new ValidationException(String.format(
                            "It is not safe to upgrade an instance whose version is '%s', to use version'%s'",
                            currentVersion, newVersion));
                }
            }
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException raised while reading either major version is reported as
            // a validation failure with the same message.
            throw new ValidationException(e.getMessage());
        }
    }

}
