package com.velrerix.tcruntime.instance.internal.create;

import com.velrerix.tcruntime.instance.internal.AbstractCommand;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.util.UsageUtils;

import org.apache.commons.cli.Options;

/**
 * Command that creates an instance. Options are built once from the command name, so the usage
 * text lists the same options that parsing accepts.
 */
final class CreateCommand extends AbstractCommand<AbstractCreateContext> {
    private final String commandName;
    private final Options options;

    CreateCommand(String commandName, ContextFactory<AbstractCreateContext> contextFactory, ContextValidator<AbstractCreateContext> contextValidator, CommandExecutor<AbstractCreateContext> commandExecutor) {
        super(contextFactory, contextValidator, commandExecutor);

        this.commandName = commandName;
        this.options = new CreateOptionsFactory(commandName).create();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSummary() {
        return "Create a new instance";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getUsage() {
        // The usage text has two forms: options with an instance name, or a single descriptor
        // file. The descriptor file's description is appended after the generated option list.
        String usage = UsageUtils.getUsage(String.format("%s [OPTIONS] <instance-name>%n %s <instance-descriptor-file>", commandName, commandName), options);
        return String.format("%s%n <instance-descriptor-file>            A properties file that contains the%n                                       configuration of an instance.", usage);
    }
}
