/*
 * Assembles a decode command from freshly made parts on each create call: an options parser, a
 * context factory that uses that parser, a validator and an executor writing to standard output.
 */
package com.velrerix.tcruntime.instance.internal.decode;

import com.velrerix.tcruntime.instance.internal.AdministrativeToolingCommand;
import com.velrerix.tcruntime.instance.internal.Command;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.CommandFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

/**
 * A command factory to create a <b>decode</b> command.
 */
public class DecodeCommandFactory implements CommandFactory, AdministrativeToolingCommand {

    /**
     * Command name.
     */
    private static final String COMMAND = "decode";

    @Override
    public String getSummary() {
        return DecodeCommand.SUMMARY;
    }

    /**
     * Creates a new command.
     *
     * @return a new {@link DecodeCommand}
     */
    @Override
    public Command create() {

        // This single parser goes to both the context factory and the command, so both work with
        // the same option definitions.
        DecodeOptionsParser optionParser = new DecodeOptionsParser();
        ContextFactory<DecodeContext> contextFactory = new DecodeContextFactory(optionParser);
        ContextValidator<DecodeContext> contextValidator = new DecodeContextValidator();
        // Output is wrapped in an indenting stream over System.out rather than written to it
        // directly.
        CommandExecutor<DecodeContext> commandExecutor = new DecodeCommandExecutor(new IndentingPrintStream(System.out));
        return new DecodeCommand(COMMAND, contextFactory, contextValidator, commandExecutor, optionParser);
    }

}
