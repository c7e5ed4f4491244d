/*
 * Turns the run command's arguments into a RunContext. The arguments are parsed with the held
 * options parser, and a joptsimple OptionException becomes a UsageException with the same message.
 * The instance name and instance directory are then read from the parsed set through the inherited
 * helpers.
 */
package com.velrerix.tcruntime.instance.internal.run;

import com.velrerix.tcruntime.instance.internal.AbstractContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;

import joptsimple.OptionException;
import joptsimple.OptionSet;

public class RunContextFactory extends AbstractContextFactory implements ContextFactory<RunContext> {
    /**
     * The option spec read below must come from this same parser, because joptsimple looks up
     * parsed values by spec object.
     */
    RunOptionsParser runOptionsParser;

    public RunContextFactory(RunOptionsParser optionParser) {
        runOptionsParser = optionParser;
    }

    @Override
    public RunContext create(String[] arguments) throws UsageException {
        OptionSet optionSet;
        try {
            optionSet = runOptionsParser.parse(arguments);
        } catch (OptionException e) {
            throw new UsageException(e.getMessage());
        }

        return new RunContext(
            getInstanceName(optionSet),
            getInstanceDirectoryOption(optionSet, runOptionsParser.instanceDirectoryOption)
        );
    }

}
