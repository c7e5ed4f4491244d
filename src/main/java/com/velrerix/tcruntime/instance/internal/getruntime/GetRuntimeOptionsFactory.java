/*
 * Builds the options for fetching runtimes: a flag to list what is available, a version to fetch
 * and a directory to download into, on top of the parent factory's options. None is marked
 * required, so parsing accepts a command line with none of them.
 */
package com.velrerix.tcruntime.instance.internal.getruntime;

import com.velrerix.tcruntime.instance.internal.AbstractHelpAwareOptionsFactory;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class GetRuntimeOptionsFactory extends AbstractHelpAwareOptionsFactory {
    
    static final String LIST_SHORT = "l";
    static final String LIST_LONG = "list";
    
    /**
     * Despite the GET prefix, this option is spelled -v or --version and takes the version to
     * fetch.
     */
    static final String GET_LONG =  "version";
    static final String GET_SHORT = "v";

    static final String RUNTIME_DIRECTORY_SHORT = "r";
    /**
     * Uses the same spelling as the create command, runtimes-directory with short name r.
     */
    static final String RUNTIME_DIRECTORY_LONG = "runtimes-directory";
    
    GetRuntimeOptionsFactory(String commandName) {
        super(commandName);
    }

    @SuppressWarnings("static-access")
    @Override
    public Options create() {
        Options options = super.create();
        
        OptionBuilder.withLongOpt(LIST_LONG);
        OptionBuilder.withDescription("Lists available runtimes");
        options.addOption(OptionBuilder.create(LIST_SHORT));
        
        OptionBuilder.withLongOpt(GET_LONG);
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("version");
        OptionBuilder.withDescription("Gets runtime by version");
        options.addOption(OptionBuilder.create(GET_SHORT));
        
        OptionBuilder.withLongOpt(RUNTIME_DIRECTORY_LONG);
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("directory");
        OptionBuilder.withDescription("Custom directory to download runtime to");
        options.addOption(OptionBuilder.create(RUNTIME_DIRECTORY_SHORT));

        
        return options;
    }

}
