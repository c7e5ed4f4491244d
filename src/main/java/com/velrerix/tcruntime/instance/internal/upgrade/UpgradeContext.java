/*
 * An immutable holder for one upgrade request: the instance to upgrade plus three optional
 * settings. Each optional setting has a has-method that tests for null, so callers can fall back
 * on a default. Upgrade steps read it in perform.
 */
package com.velrerix.tcruntime.instance.internal.upgrade;

import com.velrerix.tcruntime.instance.internal.versions.Version;

import java.io.File;

/**
 * Parsed upgrade options. A null field means that option was not given.
 */
final class UpgradeContext {

    /**
     * UpgradeContextFactory always sets this through new File, so it is not null there.
     */
    private final File instanceToUpgrade;

    private final File instanceDirectory;

    /**
     * VersionUpgradeStep pins to this value and UnpinnedVersionUpgradeStep prints it.
     */
    private final Version instanceVersion;

    /**
     * VersionUpgradeStep passes this to the VersionPinner as is, null included.
     */
    private final File runtimesDirectory;

    UpgradeContext(File instanceToUpgrade, File instanceDirectory, Version instanceVersion, File runtimesDirectory) {
        this.instanceToUpgrade = instanceToUpgrade;
        this.instanceDirectory = instanceDirectory;
        this.instanceVersion = instanceVersion;
        this.runtimesDirectory = runtimesDirectory;
    }

    public File getInstanceToUpgrade() {
        return instanceToUpgrade;
    }

    public boolean hasInstanceDirectory() {
        return instanceDirectory != null;
    }

    /**
     * The instances directory that receives the upgraded instance.
     */
    public File getInstanceDirectory() {
        return instanceDirectory;
    }

    public boolean hasInstanceVersion() {
        return instanceVersion != null;
    }

    public Version getInstanceVersion() {
        return instanceVersion;
    }

    public boolean hasRuntimesDirectory() {
        return runtimesDirectory != null;
    }

    public File getRuntimesDirectory() {
        return runtimesDirectory;
    }
}
