/*
 * Builds a VersionContext from command-line arguments. Parser errors and more than one positional
 * argument both surface as UsageException. The instance name comes from the instance.name system
 * property unless the tc server script is running. In that case it is the single positional
 * argument, or null when there is none. The directory comes from the inherited helper, using the
 * parser's instance directory option.
 */
package com.velrerix.tcruntime.instance.internal.version;

import com.velrerix.tcruntime.instance.internal.AbstractContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;
import com.velrerix.tcruntime.instance.internal.util.ScriptIdentityUtils;

import java.util.List;

import joptsimple.OptionException;
import joptsimple.OptionSet;

public class VersionContextFactory extends AbstractContextFactory implements ContextFactory<VersionContext>{

    VersionOptionsParser optionsParser;

    VersionContextFactory(VersionOptionsParser optionParser) {
        this.optionsParser = optionParser;
    }

    @Override
    public VersionContext create(String[] arguments) throws UsageException {

        OptionSet options;

        try {
            options = optionsParser.parse(arguments);
            // One positional argument is allowed because it can carry the instance name.
            if (options.nonOptionArguments().size() > 1) {
                throw new UsageException("Too many arguments on command line.");
            }
        } catch (OptionException e) {
            // Parser failures are reported as usage errors carrying the parser's own message.
            throw new UsageException(e.getMessage());
        }

        return new VersionContext(
                getInstanceName(options),
                getInstanceDirectoryOption(options, optionsParser.instanceDirectoryOption));
    }

    /**
     * @return the name of the instance
     */
    @Override
    protected String getInstanceName(OptionSet options) throws UsageException {
        // Outside the script any positional argument is ignored, and the property must be set.
        if (!ScriptIdentityUtils.isTcServerScript()) {

            String instanceName = System.getProperty("instance.name");

            if (instanceName == null) {
                throw new UsageException("instance.name property is required.");
            }
            return instanceName;
        }

        List<?> args = options.nonOptionArguments();
        if (args.size() == 1) {
            return args.get(0).toString();
        }

        // With no positional argument the name is null; more than one was already rejected in
        // create.
        return null;
    }
}
