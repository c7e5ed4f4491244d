/*
 * Turns the logs command line into a LogsContext. The parser reads the arguments, and a parse
 * failure becomes a UsageException with the parser's message. The inherited helpers then pull the
 * instance name and the instance-directory option out of the parsed set.
 */
package com.velrerix.tcruntime.instance.internal.logs;

import com.velrerix.tcruntime.instance.internal.AbstractContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;

import joptsimple.OptionException;
import joptsimple.OptionSet;

public class LogsContextFactory extends AbstractContextFactory implements ContextFactory<LogsContext> {
    /**
     * Set once by the constructor; the same parser object also backs the command's help.
     */
    LogsOptionsParser logsOptionsParser;

    public LogsContextFactory(LogsOptionsParser optionParser) {
        logsOptionsParser = optionParser;
    }

    @Override
    public LogsContext create(String[] arguments) throws UsageException {
        OptionSet optionSet;
        try {
            optionSet = logsOptionsParser.parse(arguments);
        } catch (OptionException e) {
            throw new UsageException(e.getMessage());
        }

        return new LogsContext(
            getInstanceName(optionSet),
            getInstanceDirectoryOption(optionSet, logsOptionsParser.instanceDirectoryOption)
        );
    }

}
