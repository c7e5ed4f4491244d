/*
 * The uninstall command as the shared AbstractCommand runs it. The factory supplies the parts that
 * parse, check and run, and this class adds only the summary and the usage line.
 */
package com.velrerix.tcruntime.instance.internal.uninstall;

import com.velrerix.tcruntime.instance.internal.AbstractCommand;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.InstanceLifecyleCommand;
import com.velrerix.tcruntime.instance.internal.util.ScriptIdentityUtils;

import joptsimple.OptionParser;

public class UninstallCommand extends AbstractCommand<UninstallContext> implements InstanceLifecyleCommand {

    /**
     * Public so that UninstallCommandFactory can report the summary without building a command.
     */
    public static final String SUMMARY = "Uninstalls an instance's Windows service";

    UninstallCommand(String commandName, ContextFactory<UninstallContext> contextFactory, ContextValidator<UninstallContext> contextValidator,
            CommandExecutor<UninstallContext> commandExecutor, OptionParser optionParser) {
        super(commandName, contextFactory, contextValidator, commandExecutor, optionParser);
    }

    public String getSummary() {
        return SUMMARY;
    }

    public String getUsage() {
        // Only under the tcserver launcher does the usage show the positional <instance-name>.
        // Under any other script.name the plain help is returned.
        if (!ScriptIdentityUtils.isTcServerScript()) {
            return super.getHelp();
        }
        return super.getHelp("<instance-name>");
    }

}
