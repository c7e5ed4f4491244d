/*
 * Checks a reinstall context with the checks it inherits from
 * AbstractControlCommandContextValidator. It uses the same instances factory and default directory
 * as the executor.
 */
package com.velrerix.tcruntime.instance.internal.reinstall;

import com.velrerix.tcruntime.instance.internal.AbstractControlCommandContextValidator;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.ValidationException;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;

import java.io.File;

public class ReinstallContextValidator extends AbstractControlCommandContextValidator implements ContextValidator<ReinstallContext> {

	ReinstallContextValidator(InstancesFactory instancesFactory, File defaultInstanceDirectory) {
		super(instancesFactory, defaultInstanceDirectory);
	}

	public void validate(ReinstallContext context) throws ValidationException {
		// The directory check runs before the name check, so a failing directory is reported
		// before any name is checked.
		validateInstanceDirectory(context);
		validateInstanceName(context);
	}

}
