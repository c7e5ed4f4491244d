/*
 * Gives the help command its summary line and builds a "help" command whose own parser accepts
 * just a --help flag.
 */
package com.velrerix.tcruntime.instance.internal;

import joptsimple.OptionParser;

public class DummyHelpCommandFactory implements CommandFactory, GeneralCommand {

	@Override
	public String getSummary() {
		return "More information on a specific command";
	}
	
	@Override
	public Command create() {
		OptionParser optionParser = new OptionParser();
		optionParser.accepts("help", "Displays this help output.");
		return new DummyHelpCommand("help", null, null, null, optionParser);
	}
}
