/*
 * The version command as AbstractCommand runs it, filed as a GeneralCommand. It adds only the
 * summary and the usage line, whose shape depends on which launcher started the program.
 */
package com.velrerix.tcruntime.instance.internal.version;

import com.velrerix.tcruntime.instance.internal.AbstractCommand;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.GeneralCommand;
import com.velrerix.tcruntime.instance.internal.util.ScriptIdentityUtils;

import joptsimple.OptionParser;

/**
 * Shows the tc Server version, or the tc Runtime version of an instance.
 */
public class VersionCommand extends AbstractCommand<VersionContext> implements GeneralCommand {

    /**
     * Shared with VersionCommandFactory, which reports it without creating a command.
     */
    public static final String SUMMARY = "Shows the version of tc Server or of an instance";

    VersionCommand(String commandName, ContextFactory<VersionContext> contextFactory, ContextValidator<VersionContext> contextValidator,
            CommandExecutor<VersionContext> commandExecutor, OptionParser optionParser) {
        super(commandName, contextFactory, contextValidator, commandExecutor, optionParser);
    }

    public String getSummary() {
        return SUMMARY;
    }

    public String getUsage() {
        // Under the tcserver launcher the usage shows [<instance-name>]; the brackets mark it
        // optional, and leaving it out leaves the context's name null. Any other script.name gets
        // the plain help.
        if (!ScriptIdentityUtils.isTcServerScript()) {
            return super.getHelp();
        }
        return super.getHelp("[<instance-name>]");
    }

}
