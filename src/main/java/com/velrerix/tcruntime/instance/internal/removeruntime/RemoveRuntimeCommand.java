/*
 * Defines the remove-runtime command object, which holds the command name, context factory,
 * validator, executor and option parser passed in by its factory, and supplies the summary and
 * usage text shown to users. The constructor is package-private, so only code in this package can
 * create one.
 */
package com.velrerix.tcruntime.instance.internal.removeruntime;

import com.velrerix.tcruntime.instance.internal.AbstractCommand;
import com.velrerix.tcruntime.instance.internal.AdministrativeToolingCommand;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;

import joptsimple.OptionParser;

public class RemoveRuntimeCommand extends AbstractCommand<RemoveRuntimeContext> implements AdministrativeToolingCommand {
    public static final String SUMMARY = "Removes a tc Runtime";

    RemoveRuntimeCommand(String commandName, ContextFactory<RemoveRuntimeContext> contextFactory, ContextValidator<RemoveRuntimeContext> contextValidator,
                         CommandExecutor<RemoveRuntimeContext> commandExecutor, OptionParser optionParser) {
        super(commandName, contextFactory, contextValidator, commandExecutor, optionParser);
    }

    public String getSummary() {
        return SUMMARY;
    }
    
    public String getUsage() {
        // The usage text names a single positional version argument.
        return getHelp("<version>");
    }
}
