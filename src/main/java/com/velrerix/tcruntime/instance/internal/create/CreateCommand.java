/*
 * Provides the instance-creation command, whose parsing, validation and execution come from the
 * factory, validator and executor handed to the superclass. The class itself keeps only its
 * command name, which selects the argument placeholder shown in the usage text.
 */
package com.velrerix.tcruntime.instance.internal.create;

import com.velrerix.tcruntime.instance.internal.AbstractCommand;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.InstanceProvisioningCommand;

import joptsimple.OptionParser;

/**
 * Command that creates an instance, from options and an instance name (create) or from an
 * instance descriptor file (create-from-file).
 */
final class CreateCommand extends AbstractCommand<AbstractCreateContext> implements InstanceProvisioningCommand {

    static final String SUMMARY = "Create a new instance";

    /**
     * Kept here because getUsage needs the name to pick its placeholder.
     */
    private final String commandName;

    CreateCommand(String commandName, ContextFactory<AbstractCreateContext> contextFactory, ContextValidator<AbstractCreateContext> contextValidator, CommandExecutor<AbstractCreateContext> commandExecutor, OptionParser optionParser) {
        super(commandName, contextFactory, contextValidator, commandExecutor, optionParser);

        this.commandName = commandName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSummary() {
        return SUMMARY;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getUsage() {
        // Only the exact name "create-from-file" gets the descriptor-file placeholder. Any other
        // name, including "create", falls through to the instance-name form.
        if ("create-from-file".equals(commandName)) {
            return getHelp("<instance-descriptor-file>");
        }
        return getHelp("<instance-name>");
    }
}
