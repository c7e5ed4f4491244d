/*
 * Defines the reinstall command. The constructor hands the name, context factory, validator,
 * executor and option parser to AbstractCommand, and the class itself adds only the summary and
 * usage text.
 */
package com.velrerix.tcruntime.instance.internal.reinstall;

import com.velrerix.tcruntime.instance.internal.AbstractCommand;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.InstanceLifecyleCommand;
import com.velrerix.tcruntime.instance.internal.util.ScriptIdentityUtils;

import joptsimple.OptionParser;

public class ReinstallCommand extends AbstractCommand<ReinstallContext> implements InstanceLifecyleCommand {

	/**
	 * ReinstallCommandFactory.getSummary returns this same constant, so both report identical
	 * text.
	 */
	public static final String SUMMARY = "Reinstalls an instance as a Windows service";

	ReinstallCommand(String commandName, ContextFactory<ReinstallContext> contextFactory, ContextValidator<ReinstallContext> contextValidator,
			CommandExecutor<ReinstallContext> commandExecutor, OptionParser optionParser) {
		super(commandName, contextFactory, contextValidator, commandExecutor, optionParser);
	}

	public String getSummary() {
		return SUMMARY;
	}

	public String getUsage() {
		// The usage shows an <instance-name> argument only when ScriptIdentityUtils reports the tc
		// Server script; otherwise the plain help is returned.
		if (!ScriptIdentityUtils.isTcServerScript()) {
			return super.getHelp();
		}
		return super.getHelp("<instance-name>");
	}

}
