/*
 * Validates a support-bundle context with the inherited directory check followed by the name
 * check; the include and exclude patterns are not checked here.
 */
package com.velrerix.tcruntime.instance.internal.supportbundle;

import com.velrerix.tcruntime.instance.internal.AbstractControlCommandContextValidator;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.ValidationException;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;

import java.io.File;

public class SupportBundleContextValidator extends AbstractControlCommandContextValidator implements ContextValidator<SupportBundleContext> {

    SupportBundleContextValidator(InstancesFactory instancesFactory, File defaultInstanceDirectory) {
        super(instancesFactory, defaultInstanceDirectory);
    }

    @Override
    public void validate(SupportBundleContext context) throws ValidationException {
        // If the directory check throws, the name is never checked.
        validateInstanceDirectory(context);
        validateInstanceName(context);
    }
}
