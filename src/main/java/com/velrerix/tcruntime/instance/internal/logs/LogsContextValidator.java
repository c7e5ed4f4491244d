/*
 * Checks a LogsContext with the checks inherited from AbstractControlCommandContextValidator,
 * using the instances factory and default directory given at construction.
 */
package com.velrerix.tcruntime.instance.internal.logs;

import com.velrerix.tcruntime.instance.internal.AbstractControlCommandContextValidator;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.ValidationException;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;

import java.io.File;

public class LogsContextValidator extends AbstractControlCommandContextValidator implements ContextValidator<LogsContext> {

    LogsContextValidator(InstancesFactory instancesFactory, File defaultInstanceDirectory) {
        super(instancesFactory, defaultInstanceDirectory);
    }

    @Override
    public void validate(LogsContext context) throws ValidationException {
        // The directory is checked first. A ValidationException from that check ends the method,
        // so the name is checked only after the directory has passed.
        validateInstanceDirectory(context);
        validateInstanceName(context);
    }
}
