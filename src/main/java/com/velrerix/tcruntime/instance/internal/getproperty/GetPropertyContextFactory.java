/*
 * Turns command-line arguments into a GetPropertyContext with the shared options parser, taking
 * the instance name, the optional instance directory and all values of the property option.
 */
package com.velrerix.tcruntime.instance.internal.getproperty;

import com.velrerix.tcruntime.instance.internal.AbstractContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;

import joptsimple.OptionException;
import joptsimple.OptionSet;

public class GetPropertyContextFactory extends AbstractContextFactory implements ContextFactory<GetPropertyContext> {

    GetPropertyOptionsParser getPropertyOptionsParser;

    public GetPropertyContextFactory(GetPropertyOptionsParser optionParser) {
        this.getPropertyOptionsParser = optionParser;
    }

    @Override
    public GetPropertyContext create(String[] arguments) throws UsageException {

        OptionSet optionSet;
        try {
            optionSet = getPropertyOptionsParser.parse(arguments);
        } catch (OptionException e) {
            throw new UsageException(e.getMessage());
        }
        return new GetPropertyContext(getInstanceName(optionSet),
                getInstanceDirectoryOption(optionSet, getPropertyOptionsParser.instanceDirectoryOption),
                getStringOptions(optionSet, getPropertyOptionsParser.propertyOption));
    }

}
