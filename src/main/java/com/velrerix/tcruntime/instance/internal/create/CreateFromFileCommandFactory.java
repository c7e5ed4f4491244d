/*
 * Wires the create-from-file command: a parser whose only added option is --run, a context factory
 * that loads an instance descriptor, and console output wrapped for indented messages. All three
 * are passed to the inherited createCommand under the name create-from-file.
 */
package com.velrerix.tcruntime.instance.internal.create;

import com.velrerix.tcruntime.instance.internal.Command;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

public class CreateFromFileCommandFactory extends CreateCommandFactory {

	@Override
	public Command create() {
		IndentingPrintStream out = new IndentingPrintStream(System.out);
        CreateFromFileOptionsParser optionParser = new CreateFromFileOptionsParser();
		ContextFactory<AbstractCreateContext> contextFactory = new CreateFromFileContextFactory(optionParser, out);
		return createCommand("create-from-file", contextFactory, optionParser);
	}

	@Override
	public String getSummary() {
		return "Creates a new instance from a instance descriptor properties file";
	}

}
