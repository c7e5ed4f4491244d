/*
 * Describes the logs command. The constructor passes its name, context factory, validator,
 * executor and option parser unchanged to AbstractCommand. This class only supplies the summary
 * that it shares with LogsCommandFactory and the usage text built from the inherited help.
 */
package com.velrerix.tcruntime.instance.internal.logs;

import com.velrerix.tcruntime.instance.internal.AbstractCommand;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.InstanceLifecyleCommand;
import com.velrerix.tcruntime.instance.internal.util.ScriptIdentityUtils;

import joptsimple.OptionParser;

/**
 * Lists the files of an instance's logs directory.
 */
public class LogsCommand extends AbstractCommand<LogsContext> implements InstanceLifecyleCommand {

    /**
     * Shared with LogsCommandFactory, which reports it without creating a command.
     */
    public static final String SUMMARY = "Lists the log files of an instance";

    LogsCommand(String commandName, ContextFactory<LogsContext> contextFactory, ContextValidator<LogsContext> contextValidator,
            CommandExecutor<LogsContext> commandExecutor, OptionParser optionParser) {
        super(commandName, contextFactory, contextValidator, commandExecutor, optionParser);
    }

    public String getSummary() {
        return SUMMARY;
    }

    public String getUsage() {
        // When ScriptIdentityUtils.isTcServerScript() is false, the help lists no positional
        // argument; otherwise the help is built with <instance-name> as the positional argument.
        if (!ScriptIdentityUtils.isTcServerScript()) {
            return super.getHelp();
        }
        return super.getHelp("<instance-name>");
    }

}
