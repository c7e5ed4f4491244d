/*
 * Turns the stop command's arguments into a StopContext. Parsing errors from joptsimple become
 * UsageExceptions with the same message. The instance name, instance directory and integer timeout
 * option are read from the parsed set through the inherited helpers.
 */
package com.velrerix.tcruntime.instance.internal.stop;

import com.velrerix.tcruntime.instance.internal.AbstractContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;

import joptsimple.OptionException;
import joptsimple.OptionSet;

public class StopContextFactory extends AbstractContextFactory implements ContextFactory<StopContext> {
    /**
     * Both the directory and timeout specs used below come from this parser, because joptsimple
     * finds values by spec object.
     */
    StopOptionsParser stopOptionsParser;

    public StopContextFactory(StopOptionsParser optionParser) {
        stopOptionsParser = optionParser;
    }

    @Override
    public StopContext create(String[] arguments) throws UsageException {
        OptionSet optionSet;
        try {
            optionSet = stopOptionsParser.parse(arguments);
        } catch (OptionException e) {
            throw new UsageException(e.getMessage());
        }

        return new StopContext(
            getInstanceName(optionSet),
            getInstanceDirectoryOption(optionSet, stopOptionsParser.instanceDirectoryOption),
            getIntegerOption(optionSet, stopOptionsParser.timeoutOption)
        );
    }

}
