/*
 * Validates a run context using only the checks inherited from
 * AbstractControlCommandContextValidator, built with the same instances factory and default
 * directory as the executor.
 */
package com.velrerix.tcruntime.instance.internal.run;

import com.velrerix.tcruntime.instance.internal.AbstractControlCommandContextValidator;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.ValidationException;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;

import java.io.File;

public class RunContextValidator extends AbstractControlCommandContextValidator implements ContextValidator<RunContext> {

    RunContextValidator(InstancesFactory instancesFactory, File defaultInstanceDirectory) {
        super(instancesFactory, defaultInstanceDirectory);
    }

    @Override
    public void validate(RunContext context) throws ValidationException {
        // The directory check runs first, so a failing directory is reported before the instance
        // name is checked.
        validateInstanceDirectory(context);
        validateInstanceName(context);
    }
}
