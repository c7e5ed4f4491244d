/*
 * Builds a ready-to-run get-property command. One option parser is shared by the context factory,
 * which reads arguments with it, and the command. The validator resolves instances from the
 * default instance directory, and the executor prints to standard output and standard error. Each
 * create call builds a fresh set of these objects.
 */
package com.velrerix.tcruntime.instance.internal.getproperty;

import com.velrerix.tcruntime.instance.internal.Command;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.CommandFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.InstanceProvisioningCommand;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;
import com.velrerix.tcruntime.instance.internal.instances.StandardInstancesFactory;
import com.velrerix.tcruntime.instance.internal.util.DirectoryUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;

public class GetPropertyCommandFactory implements CommandFactory, InstanceProvisioningCommand {

    private static final String COMMAND_NAME = "get-property";
    
    @Override
    public String getSummary() {
        return GetPropertyCommand.SUMMARY;
    }

    @Override
    public Command create() {

        IndentingPrintStream out = new IndentingPrintStream(System.out);
        IndentingPrintStream err = new IndentingPrintStream(System.err);
        GetPropertyOptionsParser optionParser = new GetPropertyOptionsParser();
        ContextFactory<GetPropertyContext> contextFactory = new GetPropertyContextFactory(optionParser);

        // The default directory is read once here for the validator, while the executor looks it
        // up again at run time when the context gives none.
        File defaultInstanceDirectory = DirectoryUtils.getDefaultInstanceDirectory();
        InstancesFactory instancesFactory = new StandardInstancesFactory();

        ContextValidator<GetPropertyContext> contextValidator = new GetPropertyContextValidator(instancesFactory,
                defaultInstanceDirectory);

        CommandExecutor<GetPropertyContext> commandExecutor = new GetPropertyCommandExecutor(out, err);

        return new GetPropertyCommand(COMMAND_NAME, contextFactory, contextValidator, commandExecutor, optionParser);
    }

}
