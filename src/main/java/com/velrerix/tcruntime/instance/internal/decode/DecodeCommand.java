/*
 * Defines the decode command, which takes an encoded string and a passphrase and hands parsing,
 * checking and running to the factory, validator and executor passed in.
 */
package com.velrerix.tcruntime.instance.internal.decode;

import com.velrerix.tcruntime.instance.internal.AbstractCommand;
import com.velrerix.tcruntime.instance.internal.AdministrativeToolingCommand;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;

import joptsimple.OptionParser;

/**
 * The <i>decode</i> command. This command decodes a string encoded by the <i>encode</i> command.
 * 
 */
public class DecodeCommand extends AbstractCommand<DecodeContext> implements AdministrativeToolingCommand {

    /**
     * Command summary.
     */
    public static final String SUMMARY = "Decodes a string encoded by the 'encode' command";

    /**
     * Package-private so that instances are built through DecodeCommandFactory, which wires up the
     * collaborators.
     */
    DecodeCommand(String commandName, ContextFactory<DecodeContext> contextFactory,
            ContextValidator<DecodeContext> contextValidator, CommandExecutor<DecodeContext> commandExecutor,
            OptionParser optionParser) {
        super(commandName, contextFactory, contextValidator, commandExecutor, optionParser);
    }

    @Override
    public String getSummary() {
        return SUMMARY;
    }

    @Override
    public String getUsage() {
        // Lists the two positional arguments; DecodeContextFactory rejects any call that does not
        // supply exactly two non-option arguments.
        return getHelp("<encoded-string> <passphrase>");
    }
}
