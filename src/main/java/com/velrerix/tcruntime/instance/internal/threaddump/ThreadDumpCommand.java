/*
 * Defines the command that takes thread dumps, passing its name, context factory, validator,
 * executor and option parser straight to AbstractCommand. It adds only a fixed summary and help
 * text, which shows an instance-name argument when the tc Server script is in use.
 */
package com.velrerix.tcruntime.instance.internal.threaddump;

import com.velrerix.tcruntime.instance.internal.AbstractCommand;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.InstanceLifecyleCommand;
import com.velrerix.tcruntime.instance.internal.util.ScriptIdentityUtils;

import joptsimple.OptionParser;

/**
 * Takes thread dumps of a running instance with the JDK's jstack.
 */
public class ThreadDumpCommand extends AbstractCommand<ThreadDumpContext> implements InstanceLifecyleCommand {

    /**
     * Shared with ThreadDumpCommandFactory, which reports it without creating a command.
     */
    public static final String SUMMARY = "Writes thread dumps of a running instance to its logs";

    /**
     * Package-private, so instances come from code in this package, such as the factory that also
     * reads SUMMARY.
     */
    ThreadDumpCommand(String commandName, ContextFactory<ThreadDumpContext> contextFactory, ContextValidator<ThreadDumpContext> contextValidator,
            CommandExecutor<ThreadDumpContext> commandExecutor, OptionParser optionParser) {
        super(commandName, contextFactory, contextValidator, commandExecutor, optionParser);
    }

    public String getSummary() {
        return SUMMARY;
    }

    public String getUsage() {
        // When the script check is false, help is built without any argument name; otherwise
        // "<instance-name>" is shown as the expected argument.
        if (!ScriptIdentityUtils.isTcServerScript()) {
            return super.getHelp();
        }
        return super.getHelp("<instance-name>");
    }

}
