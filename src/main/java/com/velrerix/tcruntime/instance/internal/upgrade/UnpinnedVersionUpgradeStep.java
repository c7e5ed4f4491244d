package com.velrerix.tcruntime.instance.internal.upgrade;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.versions.VersionUtils;

/**
 * Tells when the instance to upgrade is not pinned to a runtime version (it has no
 * conf/tomcat.version); the version step pins the upgraded instance.
 */
final class UnpinnedVersionUpgradeStep implements UpgradeStep {

    private final IndentingPrintStream out;

    UnpinnedVersionUpgradeStep(IndentingPrintStream out) {
        this.out = out;
    }

    public void perform(UpgradeContext upgradeContext) throws CommandExecutionFailedException {
        if (!VersionUtils.hasVersionIdentifier(upgradeContext.getInstanceToUpgrade())) {
            out.printlnf("Instance '%s' is not pinned to a tc Runtime version. It will be pinned to version %s.",
                upgradeContext.getInstanceToUpgrade().getName(), upgradeContext.getInstanceVersion());
        }
    }
}
