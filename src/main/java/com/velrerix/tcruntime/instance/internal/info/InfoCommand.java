/*
 * Ties the info command's context factory, validator, executor and option parser into
 * AbstractCommand. It adds only the summary and usage text the command reports.
 */
package com.velrerix.tcruntime.instance.internal.info;

import com.velrerix.tcruntime.instance.internal.AbstractCommand;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.InstanceLifecyleCommand;
import com.velrerix.tcruntime.instance.internal.util.ScriptIdentityUtils;

import joptsimple.OptionParser;

/**
 * Shows the directories and versions of an instance.
 */
public class InfoCommand extends AbstractCommand<InfoContext> implements InstanceLifecyleCommand {

	/**
	 * Shared with InfoCommandFactory, which reports it without creating a command.
	 */
	public static final String SUMMARY = "Shows information about an instance";

	/**
	 * Package-private constructor; InfoCommandFactory builds each instance and passes the same
	 * parser here and to the context factory.
	 */
	InfoCommand(String commandName, ContextFactory<InfoContext> contextFactory, ContextValidator<InfoContext> contextValidator,
			CommandExecutor<InfoContext> commandExecutor, OptionParser optionParser) {
		super(commandName, contextFactory, contextValidator, commandExecutor, optionParser);
	}

	public String getSummary() {
		return SUMMARY;
	}

	public String getUsage() {
		// The usage depends on how the tool was launched. Outside the script ScriptIdentityUtils
		// recognizes, the help names no positional argument. Under that script it names
		// "<instance-name>" as the positional argument.
		if (!ScriptIdentityUtils.isTcServerScript()) {
			return super.getHelp();
		}
		return super.getHelp("<instance-name>");
	}

}
