/*
 * Parses the restart command's arguments and builds a RestartContext from the instance name, the
 * instance directory option and the integer timeout option. Option errors surface as usage errors
 * before any context is built.
 */
package com.velrerix.tcruntime.instance.internal.restart;

import com.velrerix.tcruntime.instance.internal.AbstractContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;

import joptsimple.OptionException;
import joptsimple.OptionSet;

public class RestartContextFactory extends AbstractContextFactory implements ContextFactory<RestartContext> {

    /**
     * Both parses the arguments and supplies the option specs read back from the result, so the
     * specs must come from the same parser that produced the option set.
     */
    RestartOptionsParser restartOptionsParser;
    
    public RestartContextFactory(RestartOptionsParser restartOptionsParser) {
        this.restartOptionsParser = restartOptionsParser;
    }
    
    @Override
    public RestartContext create(String[] arguments) throws UsageException {

        OptionSet optionSet = null;
        
        try {
            optionSet = restartOptionsParser.parse(arguments);
        } catch (OptionException e) {
            // Only the message is kept, so a bad or unknown option reaches the caller as a
            // UsageException.
            throw new UsageException(e.getMessage());
        }

        return new RestartContext(getInstanceName(optionSet),
                getInstanceDirectoryOption(optionSet, restartOptionsParser.instanceDirectoryOption),
                getIntegerOption(optionSet, restartOptionsParser.timeoutOption));
    }
}
