/*
 * Checks a get-property context in a fixed order: instance directory, then instance name, then
 * property names. The first failing check stops validation with a ValidationException.
 */
package com.velrerix.tcruntime.instance.internal.getproperty;

import com.velrerix.tcruntime.instance.internal.AbstractControlCommandContextValidator;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.ValidationException;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;

import java.io.File;
import java.util.List;

public class GetPropertyContextValidator extends AbstractControlCommandContextValidator
        implements ContextValidator<GetPropertyContext> {

    protected GetPropertyContextValidator(InstancesFactory instancesFactory, File defaultInstanceDirectory) {
        super(instancesFactory, defaultInstanceDirectory);
    }

    @Override
    public void validate(GetPropertyContext context) throws ValidationException {

        validateInstanceDirectory(context);
        validateInstanceName(context);
        validatePropertyNames(context);
    }

    public void validatePropertyNames(GetPropertyContext context) throws ValidationException {
        List<String> propertyNames = context.getPropertyNames();
        // A null list and an empty list are both rejected, so the executor always receives at
        // least one name.
        if (propertyNames == null || propertyNames.isEmpty()) {
            throw new ValidationException("Property name must be specified");
        }
    }

}
