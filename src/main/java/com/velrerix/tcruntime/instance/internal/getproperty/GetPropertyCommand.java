/*
 * Defines the get-property command by passing its context factory, validator, executor and option
 * parser to AbstractCommand, and supplies its summary and usage text.
 */
package com.velrerix.tcruntime.instance.internal.getproperty;

import com.velrerix.tcruntime.instance.internal.AbstractCommand;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.InstanceLifecyleCommand;
import com.velrerix.tcruntime.instance.internal.util.ScriptIdentityUtils;

import joptsimple.OptionParser;

public class GetPropertyCommand extends AbstractCommand<GetPropertyContext> implements InstanceLifecyleCommand {

    public static final String SUMMARY = "Retrieves a property from an instance's catalina.properties";

    GetPropertyCommand(String commandName,
            ContextFactory<GetPropertyContext> contextFactory,
            ContextValidator<GetPropertyContext> contextValidator,
            CommandExecutor<GetPropertyContext> commandExecutor,
            OptionParser optionParser) {
        
        super(commandName, contextFactory, contextValidator, commandExecutor, optionParser);
    }

    @Override
    public String getSummary() {
        return SUMMARY;
    }

    @Override
    public String getUsage() {
        // Usage text depends on how the tool was launched. When ScriptIdentityUtils reports the
        // tcserver script, help is built with an <instance-name> placeholder; otherwise plain help
        // is used.
        if (!ScriptIdentityUtils.isTcServerScript()) {
            return this.getHelp();
        } else {
            return this.getHelp("<instance-name>");
        }
    }
  
}
