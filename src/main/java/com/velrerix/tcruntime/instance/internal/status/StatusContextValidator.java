/*
 * Validates a status context with only the inherited directory and name checks, using the
 * instances factory and default directory it passes to its superclass.
 */
package com.velrerix.tcruntime.instance.internal.status;

import com.velrerix.tcruntime.instance.internal.AbstractControlCommandContextValidator;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.ValidationException;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;

import java.io.File;

public class StatusContextValidator extends AbstractControlCommandContextValidator implements ContextValidator<StatusContext> {

    StatusContextValidator(InstancesFactory instancesFactory, File defaultInstanceDirectory) {
        super(instancesFactory, defaultInstanceDirectory);
    }

    @Override
    public void validate(StatusContext context) throws ValidationException {
        // The directory is checked first; if that check throws, the name is never checked.
        validateInstanceDirectory(context);
        validateInstanceName(context);
    }
}
