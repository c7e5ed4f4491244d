/*
 * Checks a start context before execution, first the instance directory and then the instance
 * name, using the shared control-command checks. No timeout check is made here, and the wait value
 * is not checked.
 */
package com.velrerix.tcruntime.instance.internal.start;

import com.velrerix.tcruntime.instance.internal.AbstractControlCommandContextValidator;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.ValidationException;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;

import java.io.File;

public class StartContextValidator extends AbstractControlCommandContextValidator implements ContextValidator<StartContext> {

    protected StartContextValidator(InstancesFactory instancesFactory, File defaultInstanceDirectory) {
        super(instancesFactory, defaultInstanceDirectory);
    }

    @Override
    public void validate(StartContext context) throws ValidationException {
        validateInstanceDirectory(context);
        validateInstanceName(context);
    }
}
