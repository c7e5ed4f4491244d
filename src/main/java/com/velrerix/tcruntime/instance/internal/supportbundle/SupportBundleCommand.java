/*
 * Defines the support-bundle command by handing a context factory, validator, executor and option
 * parser to AbstractCommand, and reports a fixed summary and a usage string whose form depends on
 * the launching script.
 */
package com.velrerix.tcruntime.instance.internal.supportbundle;

import com.velrerix.tcruntime.instance.internal.AbstractCommand;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.InstanceLifecyleCommand;
import com.velrerix.tcruntime.instance.internal.util.ScriptIdentityUtils;

import joptsimple.OptionParser;

/**
 * Zips the files of an instance's logs and conf directories.
 */
public class SupportBundleCommand extends AbstractCommand<SupportBundleContext> implements InstanceLifecyleCommand {

    /**
     * Shared with SupportBundleCommandFactory, which reports it without creating a command.
     */
    public static final String SUMMARY = "Collects the logs and configuration of an instance into a zip file";

    /**
     * Package-private, so instances come from SupportBundleCommandFactory.
     */
    SupportBundleCommand(String commandName, ContextFactory<SupportBundleContext> contextFactory, ContextValidator<SupportBundleContext> contextValidator,
            CommandExecutor<SupportBundleContext> commandExecutor, OptionParser optionParser) {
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
