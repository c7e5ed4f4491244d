/*
 * Builds a support-bundle command from new collaborators on each create call. The options parser,
 * which carries the include and exclude options, feeds both the context factory and the command.
 * One default instance directory and one StandardInstancesFactory go to both the validator and the
 * executor, so the two look in the same place. Only the executor receives the System.out stream.
 */
package com.velrerix.tcruntime.instance.internal.supportbundle;

import com.velrerix.tcruntime.instance.internal.Command;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.CommandFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.InstanceLifecyleCommand;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;
import com.velrerix.tcruntime.instance.internal.instances.StandardInstanceInformation;
import com.velrerix.tcruntime.instance.internal.instances.StandardInstancesFactory;
import com.velrerix.tcruntime.instance.internal.util.DirectoryUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;

public class SupportBundleCommandFactory implements CommandFactory, InstanceLifecyleCommand {

    private static final String COMMAND_NAME = "support-bundle";

    public String getSummary() {
        return SupportBundleCommand.SUMMARY;
    }

    /**
     * Builds a new command on each call; one parser serves the context factory and the help text.
     */
    public Command create() {
        IndentingPrintStream out = new IndentingPrintStream(System.out);
        SupportBundleOptionsParser optionParser = new SupportBundleOptionsParser();
        ContextFactory<SupportBundleContext> contextFactory = new SupportBundleContextFactory(optionParser);
        // Looked up once per call, so the validator and the executor receive the same directory.
        File defaultInstanceDirectory = DirectoryUtils.getDefaultInstanceDirectory();
        InstancesFactory instancesFactory = new StandardInstancesFactory();
        ContextValidator<SupportBundleContext> contextValidator = new SupportBundleContextValidator(instancesFactory, defaultInstanceDirectory);
        // Unlike the start, status and stop factories, this one also supplies an
        // InstanceInformation, which the executor asks for the logs and conf directories under the
        // instance root.
        CommandExecutor<SupportBundleContext> commandExecutor = new SupportBundleCommandExecutor(out, defaultInstanceDirectory, instancesFactory,
                new StandardInstanceInformation());
        return new SupportBundleCommand(COMMAND_NAME, contextFactory, contextValidator, commandExecutor, optionParser);
    }

}
