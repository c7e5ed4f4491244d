/*
 * Parses the start command's arguments and builds a StartContext from the instance name and the
 * instance directory option, reporting option errors as usage errors.
 */
package com.velrerix.tcruntime.instance.internal.start;

import com.velrerix.tcruntime.instance.internal.AbstractContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;

import joptsimple.OptionException;
import joptsimple.OptionSet;

public class StartContextFactory extends AbstractContextFactory implements ContextFactory<StartContext> {

    /**
     * Its instance directory spec is read back from the option set it produced, so parsing and
     * lookup must use this same parser.
     */
    StartOptionsParser startOptionsParser;
    
    public StartContextFactory(StartOptionsParser startOptionsParser) {
        this.startOptionsParser = startOptionsParser;
    }
    
    @Override
    public StartContext create(String[] arguments) throws UsageException  {

        OptionSet optionSet = null;
        
        try {
            optionSet = startOptionsParser.parse(arguments);
        } catch (OptionException e) {
            // Only the message of the option error is carried into the UsageException.
            throw new UsageException(e.getMessage());
        }
        
        return new StartContext(getInstanceName(optionSet), getInstanceDirectoryOption(optionSet, startOptionsParser.instanceDirectoryOption));
    }

}
