package com.velrerix.tcruntime.instance.internal.upgrade;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.layout.LayoutUtils;

import java.io.File;
import java.io.IOException;

/**
 * Gives the instance a .layout file when it lacks one, holding the layout such an instance has
 * (separate).
 */
final class LayoutFileUpgradeStep implements UpgradeStep {

    private final File instanceRoot;

    LayoutFileUpgradeStep(File instanceRoot) {
        this.instanceRoot = instanceRoot;
    }

    public void perform(UpgradeContext upgradeContext) throws CommandExecutionFailedException {
        if (!LayoutUtils.hasLayoutIdentifier(instanceRoot)) {
            try {
                LayoutUtils.createLayoutIdentifier(instanceRoot, LayoutUtils.getLayout(instanceRoot));
            } catch (IOException e) {
                throw new CommandExecutionFailedException(e.getMessage());
            }
        }
    }
}
