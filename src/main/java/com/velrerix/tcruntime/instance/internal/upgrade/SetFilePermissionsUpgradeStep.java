/*
 * An upgrade step that hands the root directory to an injected FilePermissionsChanger, so what
 * changes depends on the changer. The one from StandardFilePermissionsChangerFactory, for example,
 * marks .sh files executable on Unix.
 */
package com.velrerix.tcruntime.instance.internal.upgrade;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.util.FilePermissionsChanger;

import java.io.File;

/**
 * Sets the permissions of the copied instance's files, which the copy does not keep.
 */
final class SetFilePermissionsUpgradeStep implements UpgradeStep {

    private final File instanceRoot;

    private final FilePermissionsChanger filePermissionsChanger;

    SetFilePermissionsUpgradeStep(File instanceRoot, FilePermissionsChanger filePermissionsChanger) {
        this.instanceRoot = instanceRoot;
        this.filePermissionsChanger = filePermissionsChanger;
    }

    public void perform(UpgradeContext upgradeContext) throws CommandExecutionFailedException {
        // The context is not read; only the root given at construction is passed on.
        filePermissionsChanger.setPermissions(instanceRoot);
    }
}
