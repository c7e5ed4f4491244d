package com.velrerix.tcruntime.instance.internal;

import com.velrerix.tcruntime.instance.internal.instances.Instances;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;
import com.velrerix.tcruntime.instance.internal.validation.DirectoryValidationException;
import com.velrerix.tcruntime.instance.internal.validation.DirectoryValidator;
import com.velrerix.tcruntime.instance.internal.validation.StandardDirectoryValidator;

import java.io.File;

/**
 * Abstract validator for {@link AbstractControlCommandContext} instances.
 * Checks the instance directory and instance name of a context against the
 * file system.
 */
public abstract class AbstractControlCommandContextValidator {

	private static final String INSTANCE_MESSAGE = "Instance '%s' is not a valid instance. Please select from the following: %s";

	private final InstancesFactory instancesFactory;
	private final File defaultInstanceDirectory;
	private final DirectoryValidator directoryValidator;

	protected AbstractControlCommandContextValidator(InstancesFactory instancesFactory, File defaultInstanceDirectory) {
		this.instancesFactory = instancesFactory;
		this.defaultInstanceDirectory = defaultInstanceDirectory;
		// The directory validator is always the standard one; it cannot be passed in.
		this.directoryValidator = new StandardDirectoryValidator();
	}

	/**
	 * Validates that the instance directory in the context is valid.
	 * 
	 * @param context the context to validate
	 * @throws ValidationException if the context is not valid
	 */
	protected void validateInstanceDirectory(AbstractControlCommandContext context) throws ValidationException {
		// The instance directory is checked only when the context sets one explicitly. The default
		// directory is not checked here.
		if (context.hasInstanceDirectory()) {
			try {
				this.directoryValidator.validateDirectory(context.getInstanceDirectory());
			} catch (DirectoryValidationException exception) {
				// The validator's message is prefixed with "Instances " so the user sees which
				// directory failed.
				throw new ValidationException(String.format("Instances %s", exception.getMessage()));
			}
		}
	}

	/**
	 * Validates that the instance name in the context is valid.
	 * 
	 * @param context the context to validate
	 * @throws ValidationException if the context is not valid
	 */
	protected void validateInstanceName(AbstractControlCommandContext context) throws ValidationException {
		// When the context has no instance directory, the default given to the constructor is
		// used. A missing directory gets its own message instead of a list of valid instances.
		File instanceDirectory = context.hasInstanceDirectory() ? context.getInstanceDirectory() : this.defaultInstanceDirectory;
		if (!instanceDirectory.exists()) {
			throw new ValidationException(String.format(AbstractInstanceContextValidator.INSTANCE_DIRECTORY_MESSAGE, instanceDirectory));
		}
		Instances instances = this.instancesFactory.create(instanceDirectory);
		String instanceName = context.getInstanceName();
		if (!instances.isValidInstance(instanceName)) {
			String message = String.format(INSTANCE_MESSAGE, instanceName, instances.getValidInstances());
			throw new ValidationException(message);
		}
	}
}
