/*
 * Ties the install command's context factory, validator, executor and option parser into
 * AbstractCommand. It adds only the summary and usage text it reports.
 */
package com.velrerix.tcruntime.instance.internal.install;

import com.velrerix.tcruntime.instance.internal.AbstractCommand;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.InstanceLifecyleCommand;
import com.velrerix.tcruntime.instance.internal.util.ScriptIdentityUtils;

import joptsimple.OptionParser;

public class InstallCommand extends AbstractCommand<InstallContext> implements InstanceLifecyleCommand {

	/**
	 * InstallCommandFactory returns this same constant from getSummary without building a command.
	 */
	public static final String SUMMARY = "Installs an instance as a Windows service";

	/**
	 * Package-private constructor; InstallCommandFactory builds each instance and shares one
	 * parser with the context factory.
	 */
	InstallCommand(String commandName, ContextFactory<InstallContext> contextFactory, ContextValidator<InstallContext> contextValidator,
			CommandExecutor<InstallContext> commandExecutor, OptionParser optionParser) {
		super(commandName, contextFactory, contextValidator, commandExecutor, optionParser);
	}

	public String getSummary() {
		return SUMMARY;
	}

	public String getUsage() {
		// Outside the script ScriptIdentityUtils recognizes, the help names no positional
		// argument. Under that script it names "<instance-name>".
		if (!ScriptIdentityUtils.isTcServerScript()) {
			return super.getHelp();
		}
		return super.getHelp("<instance-name>");
	}

}
