/*
 * Turns the support-bundle command's arguments into a SupportBundleContext. A joptsimple
 * OptionException becomes a UsageException with the same message. Besides the instance name and
 * instance directory, two string lists are read through the inherited helpers: the include values
 * and then the exclude values, in that constructor order.
 */
package com.velrerix.tcruntime.instance.internal.supportbundle;

import com.velrerix.tcruntime.instance.internal.AbstractContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;

import joptsimple.OptionException;
import joptsimple.OptionSet;

public class SupportBundleContextFactory extends AbstractContextFactory implements ContextFactory<SupportBundleContext> {
    /**
     * Every option spec read below belongs to this parser, which lets the parsed values be looked
     * up.
     */
    SupportBundleOptionsParser supportBundleOptionsParser;

    public SupportBundleContextFactory(SupportBundleOptionsParser optionParser) {
        supportBundleOptionsParser = optionParser;
    }

    @Override
    public SupportBundleContext create(String[] arguments) throws UsageException {
        OptionSet optionSet;
        try {
            optionSet = supportBundleOptionsParser.parse(arguments);
        } catch (OptionException e) {
            throw new UsageException(e.getMessage());
        }

        // The include list is passed before the exclude list, and swapping them would reverse the
        // filtering.
        return new SupportBundleContext(
            getInstanceName(optionSet),
            getInstanceDirectoryOption(optionSet, supportBundleOptionsParser.instanceDirectoryOption),
            getStringOptions(optionSet, supportBundleOptionsParser.includeOption),
            getStringOptions(optionSet, supportBundleOptionsParser.excludeOption)
        );
    }
}
