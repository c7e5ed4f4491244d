/*
 * An upgrade step that pins the instance at instanceRoot through a VersionPinner. It passes the
 * source instance's name, the requested version and the runtimes directory.
 */
package com.velrerix.tcruntime.instance.internal.upgrade;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.versions.VersionPinner;

import java.io.File;

/**
 * Pins the instance to the version of the upgrade.
 */
final class VersionUpgradeStep implements UpgradeStep {

    private final File instanceRoot;

    private final VersionPinner versionPinner;

    VersionUpgradeStep(File instanceRoot, VersionPinner versionPinner) {
        this.instanceRoot = instanceRoot;
        this.versionPinner = versionPinner;
    }

    public void perform(UpgradeContext upgradeContext) throws CommandExecutionFailedException {
        // The name is the last path element of the instance to upgrade, not of instanceRoot; for
        // example, /old/inst1 gives inst1.
        versionPinner.pin(upgradeContext.getInstanceToUpgrade().getName(), instanceRoot,
            upgradeContext.getInstanceVersion(), upgradeContext.getRuntimesDirectory());
    }
}
