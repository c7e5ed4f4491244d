/*
 * Turns the list-runtimes command line into a ListRuntimeContext. It uses the option specs
 * declared on the shared ListRuntimeOptionsParser and the inherited helpers that read the runtimes
 * directory and the local flag.
 */
package com.velrerix.tcruntime.instance.internal.listruntime;

import com.velrerix.tcruntime.instance.internal.AbstractContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;

import joptsimple.OptionException;
import joptsimple.OptionSet;

/**
 * The <code>ListRuntimeContextFactory</code> constructs a valid
 * {@link ListRuntimeContext} from a valid set of command line options.
 * 
 * @see ListRuntimeContext
 * 
 */
public class ListRuntimeContextFactory extends AbstractContextFactory implements
        ContextFactory<ListRuntimeContext> {

    /**
     * Supplies both the parse call and the option specs handed to the inherited option readers.
     */
    ListRuntimeOptionsParser listRuntimeOptionsParser;

    public ListRuntimeContextFactory(
    		ListRuntimeOptionsParser listRuntimeOptionsParser) {
        this.listRuntimeOptionsParser = listRuntimeOptionsParser;
    }

    @Override
    public ListRuntimeContext create(String[] arguments) throws UsageException {
        OptionSet optionSet;
        try {
            optionSet = this.listRuntimeOptionsParser.parse(arguments);
        } catch (OptionException exception) {
            throw new UsageException(exception.getMessage());
        }
        // The command takes options only, so any positional word, such as a stray runtime name, is
        // rejected.
        if (optionSet.nonOptionArguments().size() > 0) {
            throw new UsageException("Too many arguments on command line.");
        }
        return new ListRuntimeContext(
                getRuntimeDirectoryOption(optionSet, this.listRuntimeOptionsParser.runtimesDirectoryOption),
                getVoidOption(optionSet, this.listRuntimeOptionsParser.localOption));
    }

}
