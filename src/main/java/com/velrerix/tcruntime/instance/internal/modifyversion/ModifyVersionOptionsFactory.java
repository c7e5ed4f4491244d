/*
 * Declares the options for changing which Tomcat version an instance uses: the instance directory,
 * a directory to search for tc Runtime, and the version, each taking one value. They are added to
 * the Options from the superclass. Each one is built through OptionBuilder's static state, so its
 * configuration calls must finish with its create() before the next option begins.
 */
package com.velrerix.tcruntime.instance.internal.modifyversion;

import com.velrerix.tcruntime.instance.internal.AbstractHelpAwareOptionsFactory;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

final class ModifyVersionOptionsFactory extends AbstractHelpAwareOptionsFactory {

    /**
     * Short and long names per option, using the same letters as the upgrade command's factory.
     */
    static final String INSTANCE_DIRECTORY_SHORT = "i";
    static final String INSTANCE_DIRECTORY_LONG = "instance-directory";
    static final String RUNTIMES_DIRECTORY_LONG = "runtimes-directory";
    static final String RUNTIMES_DIRECTORY_SHORT = "r";
    static final String VERSION_SHORT = "v";
    static final String VERSION_LONG = "version";

    ModifyVersionOptionsFactory(String commandName) {
        super(commandName);
    }

    @Override
    public Options create() {
        Options options = super.create();

        OptionBuilder.withLongOpt(INSTANCE_DIRECTORY_LONG);
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("dir");
        OptionBuilder
            .withDescription("Specifies the directory that contains the instance. The default is the current working directory.");
        options.addOption(OptionBuilder.create(INSTANCE_DIRECTORY_SHORT));

        OptionBuilder.withLongOpt(RUNTIMES_DIRECTORY_LONG);
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("directory");
        OptionBuilder.withDescription("Specifies the directory in which to look for tc Runtime. "
            + "Takes precedence over tc Server base install directory.");
        options.addOption(OptionBuilder.create(RUNTIMES_DIRECTORY_SHORT));

        // Only the option is declared here; the fallback to the latest version given in its
        // description is not applied by this method.
        OptionBuilder.withLongOpt(VERSION_LONG);
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("ver");
        OptionBuilder
            .withDescription("Specifies version of Tomcat to be used by the instance. "
                + "Omitting this option causes the instance to use the latest available version.");
        options.addOption(OptionBuilder.create(VERSION_SHORT));

        return options;
    }
}
