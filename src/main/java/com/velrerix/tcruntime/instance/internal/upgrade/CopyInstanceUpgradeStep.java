/*
 * An upgrade step that copies the source directory into the target using FileUtils.recursiveCopy.
 * The UpgradeContext passed to perform is not read.
 */
package com.velrerix.tcruntime.instance.internal.upgrade;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.util.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Copies the contents of one instance directory into another, overwriting files of the same name.
 */
final class CopyInstanceUpgradeStep implements UpgradeStep {

    private final File source;

    private final File target;

    CopyInstanceUpgradeStep(File source, File target) {
        this.source = source;
        this.target = target;
    }

    public void perform(UpgradeContext upgradeContext) throws CommandExecutionFailedException {
        try {
            FileUtils.recursiveCopy(source, target);
        } catch (IOException e) {
            // The message names both paths and the cause, as in "Failed to copy '/a' to '/b':
            // reason".
            throw new CommandExecutionFailedException(String.format("Failed to copy '%s' to '%s': %s", source, target,
                e.getMessage()));
        }
    }
}
