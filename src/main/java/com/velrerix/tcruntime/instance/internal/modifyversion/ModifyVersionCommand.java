/*
 * Describes the modify-version command. The parts given to the constructor go unchanged to
 * AbstractCommand, and this class adds only its summary and usage text.
 */
package com.velrerix.tcruntime.instance.internal.modifyversion;

import com.velrerix.tcruntime.instance.internal.AbstractCommand;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.InstanceProvisioningCommand;

import joptsimple.OptionParser;

/**
 * Modifies the version of Tomcat that an instance runs with
 */
public class ModifyVersionCommand extends AbstractCommand<ModifyVersionContext> implements InstanceProvisioningCommand {

    public static final String SUMMARY = "Modifies the version of Tomcat that an instance runs with";

    ModifyVersionCommand(String commandName, ContextFactory<ModifyVersionContext> contextFactory,
        ContextValidator<ModifyVersionContext> contextValidator, CommandExecutor<ModifyVersionContext> commandExecutor,
        OptionParser optionParser) {
        super(commandName, contextFactory, contextValidator, commandExecutor, optionParser);
    }

    public String getSummary() {
        return SUMMARY;
    }

    /**
     * Unlike the logs command, this usage always shows <instance-name> and never consults
     * ScriptIdentityUtils.
     */
    public String getUsage() {
        return super.getHelp("<instance-name>");
    }

}
