/*
 * Checks a restart context before execution: the instance directory first, then the instance name,
 * then the timeout, using the same static check as stop.
 */
package com.velrerix.tcruntime.instance.internal.restart;

import com.velrerix.tcruntime.instance.internal.AbstractControlCommandContextValidator;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.ValidationException;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;
import com.velrerix.tcruntime.instance.internal.stop.StopContextValidator;

import java.io.File;

public class RestartContextValidator extends AbstractControlCommandContextValidator implements ContextValidator<RestartContext> {

    RestartContextValidator(InstancesFactory instancesFactory, File defaultInstanceDirectory) {
        super(instancesFactory, defaultInstanceDirectory);
    }

    @Override
    public void validate(RestartContext context) throws ValidationException {
        validateInstanceDirectory(context);
        validateInstanceName(context);
        // Passing a RestartContext here works because it extends StopContext.
        StopContextValidator.validateTimeout(context);
    }
}
