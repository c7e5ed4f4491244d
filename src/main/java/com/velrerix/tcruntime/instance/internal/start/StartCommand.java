/*
 * Defines the start command by handing a context factory, validator, executor and option parser to
 * AbstractCommand, and reports a fixed summary and a usage string whose form depends on the
 * launching script.
 */
package com.velrerix.tcruntime.instance.internal.start;

import com.velrerix.tcruntime.instance.internal.AbstractCommand;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.InstanceLifecyleCommand;
import com.velrerix.tcruntime.instance.internal.util.ScriptIdentityUtils;

import joptsimple.OptionParser;

/**
 * Starts an instance in the background.
 */
public class StartCommand extends AbstractCommand<StartContext> implements InstanceLifecyleCommand {

    /**
     * Shared with StartCommandFactory, which reports it without creating a command.
     */
    public static final String SUMMARY = "Starts an instance";

    /**
     * Package-private, so instances come from StartCommandFactory.
     */
    StartCommand(String commandName, ContextFactory<StartContext> contextFactory, ContextValidator<StartContext> contextValidator,
            CommandExecutor<StartContext> commandExecutor, OptionParser optionParser) {
        super(commandName, contextFactory, contextValidator, commandExecutor, optionParser);
    }

    public String getSummary() {
        return SUMMARY;
    }

    /**
     * When ScriptIdentityUtils.isTcServerScript() is true, the help text is built with an
     * <instance-name> placeholder; otherwise the inherited help is returned as it is.
     */
    public String getUsage() {
        if (!ScriptIdentityUtils.isTcServerScript()) {
            return super.getHelp();
        }
        return super.getHelp("<instance-name>");
    }

}
