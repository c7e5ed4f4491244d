/*
 * Turns the upgrade arguments into an UpgradeContext. It parses with the shared
 * UpgradeOptionsParser, then reads each value through helpers inherited from
 * AbstractContextFactory.
 */
package com.velrerix.tcruntime.instance.internal.upgrade;

import com.velrerix.tcruntime.instance.internal.AbstractContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;

import java.io.File;

import joptsimple.OptionException;
import joptsimple.OptionSet;

/**
 * The one positional argument is the directory of the instance to upgrade.
 */
final class UpgradeContextFactory extends AbstractContextFactory implements ContextFactory<UpgradeContext> {

    private final UpgradeOptionsParser upgradeOptionsParser;

    UpgradeContextFactory(UpgradeOptionsParser optionParser) {
        this.upgradeOptionsParser = optionParser;
    }

    @Override
    public UpgradeContext create(String[] args) throws UsageException {
        OptionSet optionSet;
        try {
            optionSet = upgradeOptionsParser.parse(args);
        } catch (OptionException e) {
            // A jopt-simple failure, such as an unknown flag or a missing argument, becomes a
            // usage error with the parser's message.
            throw new UsageException(e.getMessage());
        }

        // The positional argument is read with getInstanceName but wrapped in a File, because here
        // it names a directory. The other three values stay null when not given.
        return new UpgradeContext(new File(getInstanceName(optionSet)),
            getInstanceDirectoryOption(optionSet, upgradeOptionsParser.instanceDirectoryOption),
            getVersionOption(optionSet, upgradeOptionsParser.versionOption),
            getRuntimeDirectoryOption(optionSet, upgradeOptionsParser.runtimesDirectoryOption));
    }
}
