package com.velrerix.tcruntime.instance.internal.decode;

import com.velrerix.tcruntime.instance.internal.AbstractContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;

import java.util.List;

import joptsimple.OptionException;
import joptsimple.OptionSet;

/**
 * A factory for creating a {@link DecodeContext} for the <b>decode</b> command.
 */
public class DecodeContextFactory extends AbstractContextFactory implements ContextFactory<DecodeContext> {

    /**
     * Error message thrown when the number of arguments passed to the command line is incorrect.
     */
    private static final String INVALID_NUMBER_OF_ARGUMENTS_MESSAGE = "Invalid number of arguments on command line.";

    /**
     * <b>decode</b> command options parser.
     */
    private DecodeOptionsParser decodeOptionsParser;

    /**
     * Creates a new factory.
     *
     * @param optionParser the parser responsible for parsing the command line options.
     */
    public DecodeContextFactory(DecodeOptionsParser optionParser) {
        this.decodeOptionsParser = optionParser;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.velrerix.tcruntime.instance.internal.ContextFactory#create(java.lang.String[])
     */
    @Override
    public DecodeContext create(String[] arguments) throws UsageException {
        OptionSet optionSet;
        try {
            // Option parsing errors are reported as usage errors.
            optionSet = decodeOptionsParser.parse(arguments);
        } catch (OptionException e) {
            throw new UsageException(e.getMessage());
        }
        // Both extractors check the argument count, so a wrong count fails before any context is
        // built.
        return new DecodeContext(getEncodedString(optionSet), getPassphrase(optionSet));
    }

    /**
     * Extracts the {@code encoded-string} parameter from the command line options.
     *
     * @param options the command line options.
     * @return the {@code encoded-string} parameter value.
     * @throws UsageException if the <code>encoded-string</code> parameter is not found.
     */
    private String getEncodedString(OptionSet options) throws UsageException {

        List<?> args = options.nonOptionArguments();

        // Exactly two positional arguments are required, e.g. "decode abc secret". One or three
        // arguments fail.
        if (args.size() != 2) {
            throw new UsageException(INVALID_NUMBER_OF_ARGUMENTS_MESSAGE);
        }

        // The first positional argument is the encoded string.
        return args.get(0).toString();

    }

    /**
     * Extracts the {@code passphrase} parameter from the command line options.
     *
     * @param options the command line options.
     * @return the {@code passphrase} parameter value.
     * @throws UsageException if the <code>passphrase</code> parameter is not found.
     */
    private String getPassphrase(OptionSet options) throws UsageException {

        List<?> args = options.nonOptionArguments();

        if (args.size() != 2) {
            throw new UsageException(INVALID_NUMBER_OF_ARGUMENTS_MESSAGE);
        }

        // The second positional argument is the passphrase.
        return args.get(1).toString();

    }

}
