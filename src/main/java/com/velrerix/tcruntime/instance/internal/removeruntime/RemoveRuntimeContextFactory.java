/*
 * Turns the command-line arguments into a RemoveRuntimeContext. It parses them with the shared
 * options parser, requires exactly one positional argument as the version, and reads the directory
 * and no-prompt options through helpers inherited from AbstractContextFactory. Parse errors, a
 * missing or extra positional argument and an unreadable version all surface as UsageException
 * carrying the underlying message.
 */
package com.velrerix.tcruntime.instance.internal.removeruntime;

import com.velrerix.tcruntime.instance.internal.AbstractContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;
import com.velrerix.tcruntime.instance.internal.versions.Version;
import com.velrerix.tcruntime.instance.internal.versions.VersionException;
import com.velrerix.tcruntime.instance.internal.versions.VersionFactory;

import java.util.List;

import joptsimple.OptionException;
import joptsimple.OptionSet;

public class RemoveRuntimeContextFactory extends AbstractContextFactory implements ContextFactory<RemoveRuntimeContext> {
    RemoveRuntimeOptionsParser removeRuntimeOptionsParser;
    
    public RemoveRuntimeContextFactory(RemoveRuntimeOptionsParser removeRuntimeOptionsParser) {
        this.removeRuntimeOptionsParser = removeRuntimeOptionsParser;
    }

    public RemoveRuntimeContext create(String[] arguments) throws UsageException {
        OptionSet optionSet;
        try {
            optionSet = removeRuntimeOptionsParser.parse(arguments);
        } catch (OptionException e) {
            throw new UsageException(e.getMessage());
        }

        // Checked before the context is built, so extra arguments fail with this message before
        // any option is read; getVersion repeats the check as its own guard.
        if (optionSet.nonOptionArguments().size() > 1) {
            throw new UsageException("Too many arguments on command line.");
        }
        
        return new RemoveRuntimeContext(getVersion(optionSet),
                                        getRuntimeDirectoryOption(optionSet, removeRuntimeOptionsParser.runtimesDirectoryOption), 
                                        getInstanceDirectoryOption(optionSet, removeRuntimeOptionsParser.instanceDirectoryOption), 
                                        getVoidOption(optionSet, removeRuntimeOptionsParser.noPrompt));
    }
    
    private Version getVersion(OptionSet optionSet) throws UsageException {
        List<?> args = optionSet.nonOptionArguments();

        int argsSize = args.size();
        // With no positional argument, for example only "--no-prompt", the version is reported as
        // required.
        if (argsSize < 1) {
            throw new UsageException("<version> is required.");
        } else if (argsSize > 1) {
            throw new UsageException("Too many arguments on command line.");
        }

        try {
            // Non-option arguments come back untyped, so the first one is converted to a string
            // before version parsing.
            return VersionFactory.makeVersion(String.valueOf(args.get(0)));
        } catch (VersionException e) {
            throw new UsageException(e.getMessage());
        }
    }
}
