/*
 * Apply-template command: it hands the given factory, validator and executor to AbstractCommand,
 * which runs them in that order, and marks itself as an instance provisioning command.
 */
package com.velrerix.tcruntime.instance.internal.applytemplate;

import com.velrerix.tcruntime.instance.internal.AbstractCommand;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.InstanceProvisioningCommand;

import joptsimple.OptionParser;

/**
 * Applies a template to an existing instance.
 */
final class ApplyTemplateCommand extends AbstractCommand<ApplyTemplateContext> implements InstanceProvisioningCommand {

    /**
     * Package-visible, so code in this package can read the summary without building a command.
     */
    static final String SUMMARY = "Applies a template to an existing instance";

    ApplyTemplateCommand(String commandName, ContextFactory<ApplyTemplateContext> contextFactory, ContextValidator<ApplyTemplateContext> contextValidator,
            CommandExecutor<ApplyTemplateContext> commandExecutor, OptionParser optionParser) {
        super(commandName, contextFactory, contextValidator, commandExecutor, optionParser);
    }

    @Override
    public String getSummary() {
        return SUMMARY;
    }

    @Override
    public String getUsage() {
        // Usage shows one positional argument after the options, "Usage: <command name> [options]
        // <instance-name>", followed by the option list.
        return getHelp("<instance-name>");
    }
}
