/*
 * Turns the start command's arguments into a StartContext. Parsing errors from joptsimple become
 * UsageExceptions with the same message. The instance name, instance directory and integer wait
 * option are read from the parsed set through the inherited helpers.
 */
package com.velrerix.tcruntime.instance.internal.start;

import com.velrerix.tcruntime.instance.internal.AbstractContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;

import joptsimple.OptionException;
import joptsimple.OptionSet;

public class StartContextFactory extends AbstractContextFactory implements ContextFactory<StartContext> {
    /**
     * Holds the parser whose option specs are used to read values back out of the OptionSet it
     * produced.
     */
    StartOptionsParser startOptionsParser;

    public StartContextFactory(StartOptionsParser optionParser) {
        startOptionsParser = optionParser;
    }

    @Override
    public StartContext create(String[] arguments) throws UsageException {
        OptionSet optionSet;
        try {
            optionSet = startOptionsParser.parse(arguments);
        } catch (OptionException e) {
            throw new UsageException(e.getMessage());
        }

        return new StartContext(
            getInstanceName(optionSet),
            getInstanceDirectoryOption(optionSet, startOptionsParser.instanceDirectoryOption),
            getIntegerOption(optionSet, startOptionsParser.waitOption)
        );
    }

}
