/*
 * Checks an upgrade request before any step is built. The instance must exist, and any explicit
 * instances directory must exist too. The requested or recorded version must be available. The
 * instance's name must not already be taken in a target directory other than its current parent.
 * The checks run in a fixed order, and the first failure ends validation with a
 * ValidationException. The version check can add versions to the shared Versions object from a
 * runtimes directory named in the context, and those versions then count as valid.
 */
package com.velrerix.tcruntime.instance.internal.upgrade;

import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.ValidationException;
import com.velrerix.tcruntime.instance.internal.versions.Version;
import com.velrerix.tcruntime.instance.internal.versions.VersionUtils;
import com.velrerix.tcruntime.instance.internal.versions.Versions;

import java.io.File;
import java.io.IOException;

final class UpgradeContextValidator implements ContextValidator<UpgradeContext> {

    /**
     * Each message template is filled through String.format, with the placeholders in the order
     * shown.
     */
    static private final String INSTANCE_TO_UPGRADE_MESSAGE = "Instance to upgrade directory '%s' does not exist";
    private static final String VERSION_MESSAGE = "The instance's version, '%s', is not available in this installation. Please re-run the upgrade and specify a version from the following: %s";
    private static final String INSTANCE_ALREADY_EXISTS_MESSAGE = "The instance to upgrade '%s' name already exists in instance directory '%s'";

    /**
     * Shared with the command factory, and changed here by addFromDirectory when a runtimes
     * directory is given.
     */
    private final Versions versions;
    private final File defaultInstancesDirectory;

    UpgradeContextValidator(Versions versions, File defaultInstancesDirectory) {
        this.versions = versions;
        this.defaultInstancesDirectory = defaultInstancesDirectory;
    }

    @Override
    public void validate(UpgradeContext context) throws ValidationException {
        // Existence is checked first, so the version reads and canonical-path lookups that follow
        // always work on an existing instance.
        validateInstanceToUpgrade(context);
        validateInstanceDirectory(context);
        validateInstanceVersion(context);
        validateInstanceNameNotAlreadyInInstancesDirectory(context);
    }

    /**
     * If the target directory is the instance's own canonical parent, the upgrade is in place and
     * the steps factory replaces the original, so an existing name is not an error. For example,
     * with instance /srv/inst/web and target /opt/inst, the check fails if /opt/inst/web exists.
     * With target /srv/inst the check is skipped.
     */
    private void validateInstanceNameNotAlreadyInInstancesDirectory(UpgradeContext context) throws ValidationException {
        try {
            String instanceName = context.getInstanceToUpgrade().getCanonicalFile().getName();
            String instanceRootDirectory = context.getInstanceToUpgrade().getCanonicalFile().getParent();
            String instanceDirectory = context.hasInstanceDirectory() ? context.getInstanceDirectory().getCanonicalPath() : defaultInstancesDirectory.getCanonicalPath();
            // This compares canonical path strings, so symbolic links and relative forms of the
            // same directory still count as the in-place case.
            if (!instanceDirectory.equals(instanceRootDirectory)) {
                File newInstanceDirectory = new File(instanceDirectory, instanceName);
                if (newInstanceDirectory.exists()) {
                    throw new ValidationException(String.format(INSTANCE_ALREADY_EXISTS_MESSAGE, instanceName, instanceDirectory));
                }
            }
        } catch (IOException e) {
            //ignore, as it is only a validation, one cannot resolve
            //the canonical path, an exception will occur also in other places.
            //better to let the right method manage the exception, instead
            //of having it twice.
        }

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
                String message = String.format("Instances directory '%s' does not exist", instanceDirectory.getAbsolutePath());
                throw new ValidationException(message);
            }
        }
    }

    private void validateInstanceVersion(UpgradeContext context) throws ValidationException {
        // Done before any version is checked, so versions found in that directory are accepted as
        // valid.
        if (context.hasRuntimesDirectory()) {
            versions.addFromDirectory(context.getRuntimesDirectory());
        }

        File instanceToUpgrade = context.getInstanceToUpgrade();

        // Used to list the valid versions for the instance's major version when validation fails
        Version currentVersion = VersionUtils.getVersion(instanceToUpgrade);

        // An explicit version must be available and must keep the current major version. Without
        // one, only a version recorded in the instance is checked, and an instance with no version
        // identifier passes this step.
        if (context.hasInstanceVersion()) {
            Version instanceVersion = context.getInstanceVersion();
            validateVersion(instanceVersion, currentVersion);
            validateLegalModification(instanceToUpgrade, instanceVersion);
        } else {
            if (VersionUtils.hasVersionIdentifier(instanceToUpgrade)) {
                validateVersion(VersionUtils.getVersion(instanceToUpgrade), currentVersion);
            }
        }
    }

    /**
     * A null current version is rejected only with an unavailable version, since its major
     * version chooses which valid versions the error message lists.
     */
    private void validateVersion(Version version,Version currentVersion) throws ValidationException {

        // This guard comes before currentVersion is dereferenced below. A null current version
        // with a valid requested version still passes, because no list is needed.
        if (currentVersion == null && !versions.isValidVersion(version)) {
            throw new ValidationException("Unable to determine the current instance version");
        }

        if (!versions.isValidVersion(version)) {
            // Only versions that share the current major version are listed. For example, a
            // current version with major 7 lists the available 7.x versions.
            String validVersionsString = versions.getValidVersionsString(currentVersion.getMajorVersion());
            // An empty list would leave the message ending in nothing, so it is replaced with
            // readable text.
            if(validVersionsString.isEmpty()) {
                validVersionsString = "no valid versions found";
            }
            String message = String.format(VERSION_MESSAGE, version, validVersionsString);
            throw new ValidationException(message);
        }
    }

    private void validateLegalModification(File instanceRoot, Version newVersion) throws ValidationException {

        Version currentVersion = VersionUtils.getVersion(instanceRoot);

        try {
            if (currentVersion != null) {
                int currentMajorVersion = currentVersion.getMajorVersion();
                int newMajorVersion = newVersion.getMajorVersion();
                // For example, moving from a version with major 7 to one with major 8 is rejected,
                // while another version with major 7 passes. If the current version cannot be
                // read, this check is skipped.
                if (currentMajorVersion != newMajorVersion) {
                    throw new ValidationException(String.format("It is not safe to upgrade an instance whose version is '%s', to use version" + "'%s'", currentVersion, newVersion));
                }
            }
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException raised while reading the major versions is reported as a
            // validation failure with the same message.
            throw new ValidationException(e.getMessage());
        }
    }
}
