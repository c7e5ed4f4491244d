/*
 * Builds the encode command by wiring an option parser, a context factory, a validator and an
 * executor into one EncodeCommand. The same EncodeOptionsParser instance goes both to the context
 * factory, which reads its option specs after parsing, and to the command itself. One instances
 * factory and one default instance directory are shared by the validator and the executor, so both
 * resolve instances the same way.
 */
package com.velrerix.tcruntime.instance.internal.encode;

import com.velrerix.tcruntime.instance.internal.AdministrativeToolingCommand;
import com.velrerix.tcruntime.instance.internal.Command;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.CommandFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;
import com.velrerix.tcruntime.instance.internal.instances.StandardInstancesFactory;
import com.velrerix.tcruntime.instance.internal.util.DirectoryUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;

public class EncodeCommandFactory implements CommandFactory, AdministrativeToolingCommand {
    
    private static final String COMMAND = "encode";

    /**
     * {@inheritDoc}
     */
    public String getSummary() {
        return "Encodes values for use in an instance";
    }

    /**
     * {@inheritDoc}
     */
    public Command create() {
        EncodeOptionsParser optionParser = new EncodeOptionsParser();
        ContextFactory<EncodeContext> contextFactory = new EncodeContextFactory(optionParser);
        File defaultInstanceDirectory = DirectoryUtils.getDefaultInstanceDirectory();
        InstancesFactory instancesFactory = new StandardInstancesFactory();
        ContextValidator<EncodeContext> contextValidator = new EncodeContextValidator(instancesFactory, defaultInstanceDirectory);
        // Output goes to standard output through an indenting wrapper; every create() call builds
        // new collaborators, so separate commands share no parser or stream objects.
        CommandExecutor<EncodeContext> commandExecutor = new EncodeCommandExecutor(new IndentingPrintStream(System.out), instancesFactory, defaultInstanceDirectory);
        return new EncodeCommand(COMMAND, contextFactory, contextValidator, commandExecutor, optionParser);
    }
    
}
