/*
 * An upgrade step that deletes the directory given at construction using FileUtils.deepDelete. The
 * context argument is not read.
 */
package com.velrerix.tcruntime.instance.internal.upgrade;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.util.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Deletes an instance directory and everything in it.
 */
final class DeleteInstanceUpgradeStep implements UpgradeStep {

    private final File instanceRoot;

    DeleteInstanceUpgradeStep(File instanceRoot) {
        this.instanceRoot = instanceRoot;
    }

    public void perform(UpgradeContext upgradeContext) throws CommandExecutionFailedException {
        try {
            FileUtils.deepDelete(instanceRoot);
        } catch (IOException e) {
            // Only the IOException's message is passed on; no path is added here.
            throw new CommandExecutionFailedException(e.getMessage());
        }
    }
}
