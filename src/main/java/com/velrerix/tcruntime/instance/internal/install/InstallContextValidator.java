/*
 * Checks an install context with the shared checks of AbstractControlCommandContextValidator. It
 * checks the instance directory, then the instance name.
 */
package com.velrerix.tcruntime.instance.internal.install;

import com.velrerix.tcruntime.instance.internal.AbstractControlCommandContextValidator;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.ValidationException;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;

import java.io.File;

public class InstallContextValidator extends AbstractControlCommandContextValidator implements ContextValidator<InstallContext> {

	InstallContextValidator(InstancesFactory instancesFactory, File defaultInstanceDirectory) {
		super(instancesFactory, defaultInstanceDirectory);
	}

	public void validate(InstallContext context) throws ValidationException {
		// The directory check comes first, so a bad directory is reported before any name check
		// runs.
		validateInstanceDirectory(context);
		validateInstanceName(context);
	}

}
