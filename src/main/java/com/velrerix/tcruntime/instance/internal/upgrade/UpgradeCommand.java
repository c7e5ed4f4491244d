/*
 * The upgrade command as the shared AbstractCommand runs it, filed as an
 * InstanceProvisioningCommand. It adds only the summary and the usage line.
 */
package com.velrerix.tcruntime.instance.internal.upgrade;

import com.velrerix.tcruntime.instance.internal.AbstractCommand;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.InstanceProvisioningCommand;

import joptsimple.OptionParser;

/**
 * Upgrades an instance created with a previous version
 */
public class UpgradeCommand extends AbstractCommand<UpgradeContext> implements InstanceProvisioningCommand {

    public static final String SUMMARY = "Upgrades an instance created with a previous version";

    UpgradeCommand(String commandName, ContextFactory<UpgradeContext> contextFactory,
        ContextValidator<UpgradeContext> contextValidator, CommandExecutor<UpgradeContext> commandExecutor,
        OptionParser optionParser) {
        super(commandName, contextFactory, contextValidator, commandExecutor, optionParser);
    }

    public String getSummary() {
        return SUMMARY;
    }

    public String getUsage() {
        // Unlike uninstall and version, the usage does not depend on the launcher. The positional
        // argument is always a directory, not an instance name.
        return super.getHelp("<instance-directory>");
    }
}
