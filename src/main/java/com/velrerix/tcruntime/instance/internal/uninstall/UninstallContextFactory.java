/*
 * Turns the uninstall command's arguments into an UninstallContext. Parsing errors from joptsimple
 * become UsageExceptions with the same message. The instance name and instance directory are read
 * from the parsed set through the inherited helpers.
 */
package com.velrerix.tcruntime.instance.internal.uninstall;

import com.velrerix.tcruntime.instance.internal.AbstractContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;

import joptsimple.OptionException;
import joptsimple.OptionSet;

public class UninstallContextFactory extends AbstractContextFactory implements ContextFactory<UninstallContext> {
    /**
     * The instanceDirectoryOption read below must come from this same parser object.
     */
    UninstallOptionsParser uninstallOptionsParser;

    public UninstallContextFactory(UninstallOptionsParser optionParser) {
        uninstallOptionsParser = optionParser;
    }

    @Override
    public UninstallContext create(String[] arguments) throws UsageException {
        OptionSet optionSet;
        try {
            optionSet = uninstallOptionsParser.parse(arguments);
        } catch (OptionException e) {
            throw new UsageException(e.getMessage());
        }

        return new UninstallContext(
            getInstanceName(optionSet),
            getInstanceDirectoryOption(optionSet, uninstallOptionsParser.instanceDirectoryOption)
        );
    }

}
