/*
 * Checks an info context with the shared checks of AbstractControlCommandContextValidator. It uses
 * the instances factory and default directory that InfoCommandFactory also gives the executor.
 */
package com.velrerix.tcruntime.instance.internal.info;

import com.velrerix.tcruntime.instance.internal.AbstractControlCommandContextValidator;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.ValidationException;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;

import java.io.File;

public class InfoContextValidator extends AbstractControlCommandContextValidator implements ContextValidator<InfoContext> {

	InfoContextValidator(InstancesFactory instancesFactory, File defaultInstanceDirectory) {
		super(instancesFactory, defaultInstanceDirectory);
	}

	@Override
	public void validate(InfoContext context) throws ValidationException {
		// The directory is checked first, so a bad directory is reported before any instance-name
		// check runs.
		validateInstanceDirectory(context);
		validateInstanceName(context);
	}
}
