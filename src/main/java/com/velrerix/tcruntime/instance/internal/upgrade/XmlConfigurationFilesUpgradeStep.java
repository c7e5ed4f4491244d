package com.velrerix.tcruntime.instance.internal.upgrade;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;

import java.io.File;

/**
 * The place for changes to the instance's XML configuration files that a new runtime needs. An
 * upgrade stays within one major version, whose runtimes read the same XML configuration, so none
 * is changed.
 */
final class XmlConfigurationFilesUpgradeStep implements UpgradeStep {

    private final File instanceRoot;

    XmlConfigurationFilesUpgradeStep(File instanceRoot) {
        this.instanceRoot = instanceRoot;
    }

    public void perform(UpgradeContext upgradeContext) throws CommandExecutionFailedException {
        // nothing to change in the XML configuration files under instanceRoot
    }
}
