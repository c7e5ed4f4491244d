/*
 * Assembles the remove-runtime command. It builds the option parser shared by the context factory
 * and the command, a validator, and an executor wired to a StandardRuntimeManager and a
 * StandardInstancesFactory, then wraps them under the name "remove-runtime". Each call to create
 * builds a fresh set of these objects, so separate commands share no state.
 */
package com.velrerix.tcruntime.instance.internal.removeruntime;

import com.velrerix.tcruntime.instance.internal.AdministrativeToolingCommand;
import com.velrerix.tcruntime.instance.internal.Command;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.CommandFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;
import com.velrerix.tcruntime.instance.internal.instances.StandardInstancesFactory;
import com.velrerix.tcruntime.instance.internal.repository.RuntimeRepository;
import com.velrerix.tcruntime.instance.internal.repository.RuntimeRepositoryConfiguration;
import com.velrerix.tcruntime.instance.internal.runtimes.RuntimeManager;
import com.velrerix.tcruntime.instance.internal.runtimes.StandardRuntimeManager;
import com.velrerix.tcruntime.instance.internal.util.DirectoryUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.util.TcServerConfigurationProperties;

import java.io.File;

public class RemoveRuntimeCommandFactory implements CommandFactory, AdministrativeToolingCommand {
    private static final String COMMAND = "remove-runtime";

    @Override
    public String getSummary() {
        return RemoveRuntimeCommand.SUMMARY;
    }
    
    @Override
    public Command create() {
        // The same parser instance goes to the context factory, which reads its option specs, and
        // to the command.
        RemoveRuntimeOptionsParser optionsParser = new RemoveRuntimeOptionsParser();
        ContextFactory<RemoveRuntimeContext> contextFactory = new RemoveRuntimeContextFactory(optionsParser);
        ContextValidator<RemoveRuntimeContext> contextValidator = new RemoveRuntimeContextValidator();
        
        // One configuration properties object feeds both the runtime repository configuration and
        // the runtime manager.
        TcServerConfigurationProperties tcServerConfigurationProperties = new TcServerConfigurationProperties();
        IndentingPrintStream out = new IndentingPrintStream(System.out);
        // The executor falls back to this directory when no instances directory option is given.
        File defaultInstanceDirectory = DirectoryUtils.getDefaultInstanceDirectory();
        InstancesFactory instancesFactory = new StandardInstancesFactory();
        RuntimeRepositoryConfiguration runtimeRepositoryConfiguration = new RuntimeRepositoryConfiguration(tcServerConfigurationProperties);
        RuntimeRepository runtimeRepository = new RuntimeRepository(runtimeRepositoryConfiguration);
        // The runtime manager gets this stream, while the executor below is given its own new
        // stream over System.out.
        RuntimeManager runtimeManager = new StandardRuntimeManager(runtimeRepository, out, tcServerConfigurationProperties);

        CommandExecutor<RemoveRuntimeContext> commandExecutor = new RemoveRuntimeCommandExecutor(new IndentingPrintStream(System.out), runtimeManager, defaultInstanceDirectory, instancesFactory);

        return new RemoveRuntimeCommand(COMMAND, contextFactory, contextValidator, commandExecutor, optionsParser);
    }

}
