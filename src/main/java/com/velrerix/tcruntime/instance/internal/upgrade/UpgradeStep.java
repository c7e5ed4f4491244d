/*
 * One unit of an upgrade. perform gets the shared request and reports failure as
 * CommandExecutionFailedException.
 */
package com.velrerix.tcruntime.instance.internal.upgrade;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;

/**
 * One step of an upgrade.
 */
interface UpgradeStep {

    void perform(UpgradeContext upgradeContext) throws CommandExecutionFailedException;
}
