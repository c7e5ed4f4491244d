/*
 * Turns the raw encode command-line arguments into an EncodeContext by parsing them with the
 * shared EncodeOptionsParser and reading each of its option specs through helpers inherited from
 * AbstractContextFactory.
 */
package com.velrerix.tcruntime.instance.internal.encode;

import com.velrerix.tcruntime.instance.internal.AbstractContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;

import joptsimple.OptionException;
import joptsimple.OptionSet;

public class EncodeContextFactory extends AbstractContextFactory implements ContextFactory<EncodeContext> {

    private EncodeOptionsParser encodeOptionsParser;

    public EncodeContextFactory(EncodeOptionsParser optionParser) {
        this.encodeOptionsParser = optionParser;
    }

    /**
     * @see com.velrerix.tcruntime.instance.internal.ContextFactory#create(String[])
     */
    @Override
    public EncodeContext create(String[] arguments) throws UsageException {
        OptionSet optionSet;
        try {
            optionSet = encodeOptionsParser.parse(arguments);
        } catch (OptionException oe) {
            throw new UsageException(oe.getMessage());
        }

        // Argument order must match the EncodeContext constructor, which takes the value before
        // the passphrase; swapping the two string options would compile but mix them up.
        return new EncodeContext(getInstanceName(optionSet), getInstanceDirectoryOption(optionSet, encodeOptionsParser.instanceDirectoryOption),
            getStringOptions(optionSet, encodeOptionsParser.propertyOption), getStringOption(optionSet, encodeOptionsParser.valueOption),
            getStringOption(optionSet, encodeOptionsParser.passphraseOption), getVoidOption(optionSet, encodeOptionsParser.passphrasePrompt));
    }

}
