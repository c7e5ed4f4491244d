/*
 * Defines the restart command. The constructor gives the name, context factory, validator,
 * executor and parser to AbstractCommand, which drives them, and this class adds only the summary
 * and usage text.
 */
package com.velrerix.tcruntime.instance.internal.restart;

import com.velrerix.tcruntime.instance.internal.AbstractCommand;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.InstanceLifecyleCommand;
import com.velrerix.tcruntime.instance.internal.util.ScriptIdentityUtils;

import joptsimple.OptionParser;

/**
 * Stops a running instance and starts it again.
 */
public class RestartCommand extends AbstractCommand<RestartContext> implements InstanceLifecyleCommand {

    /**
     * Shared with RestartCommandFactory, which reports it without creating a command.
     */
    public static final String SUMMARY = "Restarts an instance";

    /**
     * The constructor is package-private, so RestartCommandFactory in this package is what builds
     * the command.
     */
    RestartCommand(String commandName, ContextFactory<RestartContext> contextFactory, ContextValidator<RestartContext> contextValidator,
            CommandExecutor<RestartContext> commandExecutor, OptionParser optionParser) {
        super(commandName, contextFactory, contextValidator, commandExecutor, optionParser);
    }

    public String getSummary() {
        return SUMMARY;
    }

    public String getUsage() {
        // Outside the tc Server script the usage has no argument; inside it, the instance name
        // appears as <instance-name>.
        if (!ScriptIdentityUtils.isTcServerScript()) {
            return super.getHelp();
        }
        return super.getHelp("<instance-name>");
    }

}
