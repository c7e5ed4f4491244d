/*
 * Validates a stop context with the inherited directory and name checks plus a timeout check. The
 * checks run in that order, and the first ValidationException ends validation.
 */
package com.velrerix.tcruntime.instance.internal.stop;

import com.velrerix.tcruntime.instance.internal.AbstractControlCommandContextValidator;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.ValidationException;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;

import java.io.File;

public class StopContextValidator extends AbstractControlCommandContextValidator implements ContextValidator<StopContext> {

    StopContextValidator(InstancesFactory instancesFactory, File defaultInstanceDirectory) {
        super(instancesFactory, defaultInstanceDirectory);
    }

    @Override
    public void validate(StopContext context) throws ValidationException {
        validateInstanceDirectory(context);
        validateInstanceName(context);
        // Runs last, so a bad directory or name is reported before a bad timeout.
        validateTimeout(context);
    }

    /**
     * Shared with restart, whose context extends the stop context.
     */
    public static void validateTimeout(StopContext context) throws ValidationException {
        // Only negative values fail: a timeout of 0 or 5 passes, while -1 is rejected.
        if (context.getTimeout() < 0) {
            throw new ValidationException("The value for timeout must not be negative.");
        }
    }
}
