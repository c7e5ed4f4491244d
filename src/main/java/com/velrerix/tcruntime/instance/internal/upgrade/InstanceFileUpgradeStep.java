/*
 * An upgrade step that calls InstanceUtils.createInstanceIdentifier on the root given at
 * construction. The context is not read.
 */
package com.velrerix.tcruntime.instance.internal.upgrade;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.instances.InstanceUtils;

import java.io.File;

/**
 * Gives the instance its marker file when it lacks one.
 */
final class InstanceFileUpgradeStep implements UpgradeStep {

    private final File instanceRoot;

    InstanceFileUpgradeStep(File instanceRoot) {
        this.instanceRoot = instanceRoot;
    }

    public void perform(UpgradeContext upgradeContext) throws CommandExecutionFailedException {
        // No existence check is made here, unlike the layout step; that choice is left to
        // InstanceUtils.
        InstanceUtils.createInstanceIdentifier(instanceRoot);
    }
}
