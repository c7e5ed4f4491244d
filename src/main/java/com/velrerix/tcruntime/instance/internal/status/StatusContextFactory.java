/*
 * Turns the status command's arguments into a StatusContext. The arguments are parsed with the
 * held parser, and a joptsimple OptionException is rethrown as a UsageException with the same
 * message. The instance name and instance directory are then read through the inherited helpers.
 */
package com.velrerix.tcruntime.instance.internal.status;

import com.velrerix.tcruntime.instance.internal.AbstractContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;

import joptsimple.OptionException;
import joptsimple.OptionSet;

public class StatusContextFactory extends AbstractContextFactory implements ContextFactory<StatusContext> {
    /**
     * The instanceDirectoryOption read below must belong to this parser for the parsed value to be
     * found.
     */
    StatusOptionsParser statusOptionsParser;

    public StatusContextFactory(StatusOptionsParser optionParser) {
        statusOptionsParser = optionParser;
    }

    @Override
    public StatusContext create(String[] arguments) throws UsageException {
        OptionSet optionSet;
        try {
            optionSet = statusOptionsParser.parse(arguments);
        } catch (OptionException e) {
            throw new UsageException(e.getMessage());
        }

        return new StatusContext(
            getInstanceName(optionSet),
            getInstanceDirectoryOption(optionSet, statusOptionsParser.instanceDirectoryOption)
        );
    }

}
