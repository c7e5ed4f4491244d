/*
 * Declares the options for upgrading an instance: the target instance directory, the tc Runtime
 * search directory and the Tomcat version, each taking a single value. The option names match
 * those of the modify-version factory; only the help text differs, describing the upgraded
 * instance and a fallback to its current version.
 */
package com.velrerix.tcruntime.instance.internal.upgrade;

import com.velrerix.tcruntime.instance.internal.AbstractHelpAwareOptionsFactory;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

final class UpgradeOptionsFactory extends AbstractHelpAwareOptionsFactory {

    static final String INSTANCE_DIRECTORY_SHORT = "i";
    static final String INSTANCE_DIRECTORY_LONG = "instance-directory";
    static final String RUNTIMES_DIRECTORY_LONG = "runtimes-directory";
    static final String RUNTIMES_DIRECTORY_SHORT = "r";
    static final String VERSION_SHORT = "v";
    static final String VERSION_LONG = "version";

    UpgradeOptionsFactory(String commandName) {
        super(commandName);
    }

    @Override
    public Options create() {
        // The superclass's Options are extended, not replaced, so its entries stay in the returned
        // set.
        Options options = super.create();

        OptionBuilder.withLongOpt(INSTANCE_DIRECTORY_LONG);
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("dir");
        OptionBuilder
            .withDescription("Specifies the directory to contain the upgraded instance. The default is the current working directory.");
        options.addOption(OptionBuilder.create(INSTANCE_DIRECTORY_SHORT));

        OptionBuilder.withLongOpt(RUNTIMES_DIRECTORY_LONG);
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("directory");
        OptionBuilder.withDescription("Specifies the directory in which to look for tc Runtime. "
            + "Takes precedence over tc Server base install directory.");
        options.addOption(OptionBuilder.create(RUNTIMES_DIRECTORY_SHORT));

        // Falling back to the instance's current version when --version is absent does not happen
        // here; this only declares the option and its help text.
        OptionBuilder.withLongOpt(VERSION_LONG);
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("ver");
        OptionBuilder
            .withDescription("Specifies version of Tomcat to be used by the upgraded instance. "
                + "Omitting this option causes the instance to use its current version.");
        options.addOption(OptionBuilder.create(VERSION_SHORT));

        return options;
    }
}
