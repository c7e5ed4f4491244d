/*
 * Validates the list-templates command line and yields no context. The injected parser reads the
 * arguments, and a parse failure becomes a UsageException carrying the parser's own message. Any
 * leftover positional argument is refused, so only the options the parser knows get through.
 */
package com.velrerix.tcruntime.instance.internal.listtemplate;

import com.velrerix.tcruntime.instance.internal.AbstractContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;

import joptsimple.OptionException;
import joptsimple.OptionSet;

/**
 * Checks the command line of <i>list-templates</i>, which takes no arguments; there is no context.
 */
final class ListTemplateContextFactory extends AbstractContextFactory implements ContextFactory<Void> {

    private final ListTemplateOptionsParser optionsParser;

    ListTemplateContextFactory(ListTemplateOptionsParser optionsParser) {
        this.optionsParser = optionsParser;
    }

    @Override
    public Void create(String[] arguments) throws UsageException {
        OptionSet optionSet;
        try {
            optionSet = this.optionsParser.parse(arguments);
        } catch (OptionException exception) {
            throw new UsageException(exception.getMessage());
        }
        // A single stray word, such as a template name, is enough to fail here.
        if (optionSet.nonOptionArguments().size() > 0) {
            throw new UsageException(TOO_MANY_ARGUMENTS_MESSAGE);
        }
        return null;
    }
}
