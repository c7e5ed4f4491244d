/*
 * Defines the run command. All parsing, validation and execution go through the collaborators
 * handed to AbstractCommand, and this class adds only the summary and the usage text.
 */
package com.velrerix.tcruntime.instance.internal.run;

import com.velrerix.tcruntime.instance.internal.AbstractCommand;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.InstanceLifecyleCommand;
import com.velrerix.tcruntime.instance.internal.util.ScriptIdentityUtils;

import joptsimple.OptionParser;

/**
 * Runs an instance in the foreground until it ends.
 */
public class RunCommand extends AbstractCommand<RunContext> implements InstanceLifecyleCommand {

    /**
     * Shared with RunCommandFactory, which reports it without creating a command.
     */
    public static final String SUMMARY = "Runs an instance in the foreground";

    /**
     * The constructor is package-private; RunCommandFactory in the same package creates the
     * command.
     */
    RunCommand(String commandName, ContextFactory<RunContext> contextFactory, ContextValidator<RunContext> contextValidator,
            CommandExecutor<RunContext> commandExecutor, OptionParser optionParser) {
        super(commandName, contextFactory, contextValidator, commandExecutor, optionParser);
    }

    public String getSummary() {
        return SUMMARY;
    }

    public String getUsage() {
        // The help includes <instance-name> only when ScriptIdentityUtils reports the tc Server
        // script; otherwise no argument is listed.
        if (!ScriptIdentityUtils.isTcServerScript()) {
            return super.getHelp();
        }
        return super.getHelp("<instance-name>");
    }

}
