/*
 * Turns the thread-dump command's arguments into a ThreadDumpContext. The arguments are parsed
 * with the held parser, and a joptsimple OptionException is rethrown as a UsageException with the
 * same message. The instance name, instance directory and Java home directory are then read from
 * the parsed set through the inherited helpers, followed by two integer options, interval and
 * count.
 */
package com.velrerix.tcruntime.instance.internal.threaddump;

import com.velrerix.tcruntime.instance.internal.AbstractContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;

import joptsimple.OptionException;
import joptsimple.OptionSet;

public class ThreadDumpContextFactory extends AbstractContextFactory implements ContextFactory<ThreadDumpContext>
{
    /**
     * The five values are read using this parser's own option specs, because joptsimple finds
     * parsed values by spec object.
     */
    ThreadDumpOptionsParser threadDumpOptionsParser;

    public ThreadDumpContextFactory(ThreadDumpOptionsParser optionParser)
    {
        threadDumpOptionsParser = optionParser;
    }

    @Override
    public ThreadDumpContext create(String[] arguments) throws UsageException
    {
        OptionSet optionSet;
        try
        {
            optionSet = threadDumpOptionsParser.parse(arguments);
        }
        catch (OptionException e)
        {
            throw new UsageException(e.getMessage());
        }

        // The interval and count options are both integers, so swapping them would still compile
        // but give the context the wrong values.
        return new ThreadDumpContext(getInstanceName(optionSet),
                                     getInstanceDirectoryOption(optionSet,
                                                                threadDumpOptionsParser.instanceDirectoryOption),
                                     getJavaHomeDirectoryOption(optionSet,
                                                                threadDumpOptionsParser.javaHomeOption),
                                     getIntegerOption(optionSet, threadDumpOptionsParser.intervalOption),
                                     getIntegerOption(optionSet, threadDumpOptionsParser.countOption));
    }
}
