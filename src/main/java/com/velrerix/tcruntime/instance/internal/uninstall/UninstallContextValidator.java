/*
 * Checks an uninstall request with the two checks inherited from the control-context validator, in
 * a fixed order.
 */
package com.velrerix.tcruntime.instance.internal.uninstall;

import com.velrerix.tcruntime.instance.internal.AbstractControlCommandContextValidator;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.ValidationException;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;

import java.io.File;

public class UninstallContextValidator extends AbstractControlCommandContextValidator implements ContextValidator<UninstallContext> {

    UninstallContextValidator(InstancesFactory instancesFactory, File defaultInstanceDirectory) {
        super(instancesFactory, defaultInstanceDirectory);
    }

    public void validate(UninstallContext context) throws ValidationException {
        // The directory is checked before the name. If the directory check throws, the name is
        // never looked up.
        validateInstanceDirectory(context);
        validateInstanceName(context);
    }

}
