package com.velrerix.tcruntime.instance.internal.upgrade;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;

import java.util.List;

/**
 * Builds the steps of an upgrade, in the order they are performed.
 */
interface UpgradeStepsFactory {

    List<UpgradeStep> createUpgradeSteps(UpgradeContext context) throws CommandExecutionFailedException;
}
