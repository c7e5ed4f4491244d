/*
 * Validates a version request with the inherited directory and name checks, skipping both when no
 * instance is named.
 */
package com.velrerix.tcruntime.instance.internal.version;

import com.velrerix.tcruntime.instance.internal.AbstractInstanceContextValidator;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.ValidationException;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;

import java.io.File;

/**
 * The instance is checked only when a name was given.
 */
public class VersionContextValidator extends AbstractInstanceContextValidator implements ContextValidator<VersionContext> {

    VersionContextValidator(InstancesFactory instancesFactory, File defaultInstanceDirectory) {
        super(instancesFactory, defaultInstanceDirectory);
    }

    @Override
    public void validate(VersionContext context) throws ValidationException {
        // With no name, neither check runs, so a directory given alongside it passes unchecked.
        if (context.getInstanceName() != null) {
            validateInstanceDirectory(context);
            validateInstanceName(context);
        }
    }
}
