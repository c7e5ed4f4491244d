/*
 * Turns the get-template command line into a GetTemplateContext. The shared
 * GetTemplateOptionsParser parses the arguments, and any option error becomes a UsageException.
 * Exactly one positional argument is required, and it becomes the template location. The username,
 * password, templates directory and overwrite flag are read through the option specs the parser
 * exposes, using helpers inherited from AbstractContextFactory.
 */
package com.velrerix.tcruntime.instance.internal.gettemplate;

import com.velrerix.tcruntime.instance.internal.AbstractContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;

import java.util.List;

import joptsimple.OptionException;
import joptsimple.OptionSet;

/**
 * Makes a {@link GetTemplateContext} from the command line.
 */
final class GetTemplateContextFactory extends AbstractContextFactory implements ContextFactory<GetTemplateContext> {

    /**
     * The same parser instance declares the option specs, so values are looked up with the specs
     * that parsed them.
     */
    private final GetTemplateOptionsParser optionsParser;

    GetTemplateContextFactory(GetTemplateOptionsParser optionsParser) {
        this.optionsParser = optionsParser;
    }

    @Override
    public GetTemplateContext create(String[] arguments) throws UsageException {
        OptionSet optionSet;
        try {
            optionSet = this.optionsParser.parse(arguments);
        } catch (OptionException exception) {
            // joptsimple raises OptionException for problems such as an unknown option or a value
            // missing after -U; only its message is kept, as a usage error.
            throw new UsageException(exception.getMessage());
        }
        List<?> args = optionSet.nonOptionArguments();
        // With no positional argument, for example "get-template --overwrite", the location error
        // is reported; with two, the shared too-many-arguments message is used.
        if (args.size() < 1) {
            throw new UsageException("<template-location> is required.");
        }
        if (args.size() > 1) {
            throw new UsageException(TOO_MANY_ARGUMENTS_MESSAGE);
        }
        // String.valueOf turns the single positional argument into text. The remaining values go
        // in the order GetTemplateContext's constructor takes them.
        return new GetTemplateContext(String.valueOf(args.get(0)),
                getStringOption(optionSet, this.optionsParser.usernameOption),
                getStringOption(optionSet, this.optionsParser.passwordOption),
                getTemplatesDirectoryOption(optionSet, this.optionsParser.templatesDirectoryOption),
                getVoidOption(optionSet, this.optionsParser.overwriteOption));
    }
}
