/*
 * Builds a fresh list-runtimes command on each create call. It wires together the options parser,
 * the context factory, the validator and an executor backed by a StandardRuntimeManager over a
 * RuntimeRepository. The same options parser object is handed to both the context factory and the
 * command, so the option specs the context factory reads are the ones the command's parser
 * defines.
 */
package com.velrerix.tcruntime.instance.internal.listruntime;

import com.velrerix.tcruntime.instance.internal.AdministrativeToolingCommand;
import com.velrerix.tcruntime.instance.internal.Command;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.CommandFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.repository.RuntimeRepository;
import com.velrerix.tcruntime.instance.internal.repository.RuntimeRepositoryConfiguration;
import com.velrerix.tcruntime.instance.internal.runtimes.RuntimeManager;
import com.velrerix.tcruntime.instance.internal.runtimes.StandardRuntimeManager;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.util.TcServerConfigurationProperties;

/**
 * A <code>ListRuntimeCommandFactory</code> is used for creating
 * {@link ListRuntimeCommand}s.
 * 
 * @see CommandFactory
 * 
 */
public class ListRuntimeCommandFactory implements CommandFactory, AdministrativeToolingCommand {

    /**
     * Passed to the command as its name in create.
     */
    private static final String COMMAND = "list-runtimes";
    
    @Override
    public String getSummary() {
        return ListRuntimeCommand.SUMMARY;
    }

    @Override
    public Command create() {
        ListRuntimeOptionsParser optionsParser = new ListRuntimeOptionsParser();
        ContextFactory<ListRuntimeContext> contextFactory = new ListRuntimeContextFactory(optionsParser);
        ContextValidator<ListRuntimeContext> contextValidator = new ListRuntimeContextValidator();
        
        // One properties object is shared by the repository configuration and the runtime manager.
        TcServerConfigurationProperties tcServerConfigurationProperties = new TcServerConfigurationProperties();
        
        IndentingPrintStream out = new IndentingPrintStream(System.out);

		RuntimeRepositoryConfiguration runtimeRepositoryConfig = new RuntimeRepositoryConfiguration(tcServerConfigurationProperties);
		RuntimeRepository runtimeRepository = new RuntimeRepository(runtimeRepositoryConfig);
		RuntimeManager runtimeManager = new StandardRuntimeManager(runtimeRepository, out, tcServerConfigurationProperties);
		
        // The executor gets its own IndentingPrintStream on System.out, which is a separate object
        // from the one given to the runtime manager.
        CommandExecutor<ListRuntimeContext> commandExecutor = new ListRuntimeCommandExecutor(new IndentingPrintStream(System.out), runtimeManager);
        
        return new ListRuntimeCommand(COMMAND, contextFactory, contextValidator, commandExecutor, optionsParser);
    }
}
