/*
 * Checks a destroy context before execution, using the checks inherited from
 * AbstractControlCommandContextValidator, which is built with an InstancesFactory and the default
 * instance directory.
 */
package com.velrerix.tcruntime.instance.internal.destroy;

import com.velrerix.tcruntime.instance.internal.AbstractControlCommandContextValidator;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.ValidationException;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;

import java.io.File;

public class DestroyContextValidator extends AbstractControlCommandContextValidator implements ContextValidator<DestroyContext> {

	protected DestroyContextValidator(InstancesFactory instancesFactory, File defaultInstanceDirectory) {
		super(instancesFactory, defaultInstanceDirectory);
	}
	
	public void validate(DestroyContext context) throws ValidationException {
		// The directory is checked first, so an invalid directory is reported before any problem
		// with the name.
		validateInstanceDirectory(context);
		validateInstanceName(context);
	}
	
}
