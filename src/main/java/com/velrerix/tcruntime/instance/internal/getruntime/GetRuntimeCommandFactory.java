/*
 * Supplies the summary for command listings, and builds a fresh get-runtime command on each create
 * call.
 */
package com.velrerix.tcruntime.instance.internal.getruntime;

import com.velrerix.tcruntime.instance.internal.AdministrativeToolingCommand;
import com.velrerix.tcruntime.instance.internal.Command;
import com.velrerix.tcruntime.instance.internal.CommandFactory;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

/**
 * Builds get-runtime; one parser serves the context factory and the help text.
 */
public class GetRuntimeCommandFactory implements CommandFactory, AdministrativeToolingCommand {

	private static final String COMMAND = "get-runtime";

	@Override
	public String getSummary() {
		return GetRuntimeCommand.SUMMARY;
	}

	@Override
	public Command create() {
		// Each create call makes its own parser and executor, so separately created commands share
		// no state.
		GetRuntimeOptionsParser optionsParser = new GetRuntimeOptionsParser();
		// Progress goes to standard output through a new IndentingPrintStream.
		return new GetRuntimeCommand(COMMAND, new GetRuntimeContextFactory(optionsParser),
				new GetRuntimeContextValidator(), new GetRuntimeCommandExecutor(new IndentingPrintStream(System.out)),
				optionsParser);
	}
}
