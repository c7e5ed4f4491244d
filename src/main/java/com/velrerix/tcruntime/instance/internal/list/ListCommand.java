/*
 * Ties the list command's context factory, validator, executor and option parser into
 * AbstractCommand. It adds only the summary and usage text it reports.
 */
package com.velrerix.tcruntime.instance.internal.list;

import com.velrerix.tcruntime.instance.internal.AbstractCommand;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.InstanceLifecyleCommand;

import joptsimple.OptionParser;

/**
 * Lists the instances of an instances directory.
 */
public class ListCommand extends AbstractCommand<ListContext> implements InstanceLifecyleCommand {

    /**
     * Shared with ListCommandFactory, which reports it without creating a command.
     */
    public static final String SUMMARY = "Lists the instances and their information";

    /**
     * Package-private constructor; ListCommandFactory builds each instance and shares one parser
     * with the context factory.
     */
    ListCommand(String commandName, ContextFactory<ListContext> contextFactory, ContextValidator<ListContext> contextValidator,
            CommandExecutor<ListContext> commandExecutor, OptionParser optionParser) {
        super(commandName, contextFactory, contextValidator, commandExecutor, optionParser);
    }

    public String getSummary() {
        return SUMMARY;
    }

    public String getUsage() {
        // Unlike info and install, the usage names no positional argument in any launch mode.
        return super.getHelp();
    }

}
