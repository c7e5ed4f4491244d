/*
 * Builds the options for an encode command: the parent factory's set plus one flag that takes no
 * argument, -d or --decode, whose presence asks for decoding.
 */
package com.velrerix.tcruntime.instance.internal.encode;

import com.velrerix.tcruntime.instance.internal.AbstractHelpAwareOptionsFactory;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class EncodeOptionsFactory extends AbstractHelpAwareOptionsFactory {
    
    static final String DECODE_LONG = "decode";
    static final String DECODE_SHORT = "d";
    
    EncodeOptionsFactory(String commandName) {
        super(commandName);
    }

    @SuppressWarnings("static-access")
    @Override
    public Options create() {
        Options options = super.create();
        
        OptionBuilder.withLongOpt(DECODE_LONG);
        OptionBuilder.withDescription("Decode an encoded value");
        // Passing the short name gives the flag both forms, d and the decode long name set above.
        options.addOption(OptionBuilder.create(DECODE_SHORT));

        return options;
    }

}
