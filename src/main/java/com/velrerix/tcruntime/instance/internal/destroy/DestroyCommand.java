/*
 * Defines the destroy command, which permanently removes an instance. Construction and execution
 * are inherited from AbstractCommand, and this class supplies only the summary and usage text.
 */
package com.velrerix.tcruntime.instance.internal.destroy;

import com.velrerix.tcruntime.instance.internal.AbstractCommand;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.InstanceLifecyleCommand;
import com.velrerix.tcruntime.instance.internal.util.ScriptIdentityUtils;

import joptsimple.OptionParser;

/**
 * Permanently removes an instance from the file system.
 */
public class DestroyCommand extends AbstractCommand<DestroyContext> implements InstanceLifecyleCommand {

	/**
	 * DestroyCommandFactory also returns this as its own summary.
	 */
	public static final String SUMMARY = "Permanently removes an instance from the filesystem";

	DestroyCommand(String commandName, ContextFactory<DestroyContext> contextFactory, ContextValidator<DestroyContext> contextValidator,
			CommandExecutor<DestroyContext> commandExecutor, OptionParser optionParser) {
		super(commandName, contextFactory, contextValidator, commandExecutor, optionParser);
	}

	public String getSummary() {
		return SUMMARY;
	}

	/**
	 * Usage names the <instance-name> argument only when ScriptIdentityUtils reports the tcServer
	 * script; otherwise the plain help text from the base class is returned.
	 */
	public String getUsage() {
		if (!ScriptIdentityUtils.isTcServerScript()) {
			return super.getHelp();
		}
		return super.getHelp("<instance-name>");
	}

}
