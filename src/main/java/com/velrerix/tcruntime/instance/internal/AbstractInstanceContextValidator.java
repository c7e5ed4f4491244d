package com.velrerix.tcruntime.instance.internal;

import com.velrerix.tcruntime.instance.internal.instances.Instances;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;
import com.velrerix.tcruntime.instance.internal.validation.DirectoryValidationException;
import com.velrerix.tcruntime.instance.internal.validation.DirectoryValidator;
import com.velrerix.tcruntime.instance.internal.validation.StandardDirectoryValidator;

import java.io.File;

/**
 * Validates an instance context's instances directory and instance name against the file system.
 */
public abstract class AbstractInstanceContextValidator {

	public static final String INSTANCE_DIRECTORY_MESSAGE = "Instances directory '%s' does not exist.";
	private static final String INSTANCE_MESSAGE = "Instance '%s' is not a valid instance. Please select from the following: %s";

	protected final InstancesFactory instancesFactory;
	protected final File defaultInstanceDirectory;
	private final DirectoryValidator directoryValidator;

	public AbstractInstanceContextValidator(InstancesFactory instancesFactory, File defaultInstanceDirectory) {
		this.instancesFactory = instancesFactory;
		this.defaultInstanceDirectory = defaultInstanceDirectory;
		this.directoryValidator = new StandardDirectoryValidator();
	}

	/**
	 * Validates that the instance directory in the context is valid.
	 * 
	 * @param context the context to validate
	 * @throws ValidationException if the context is not valid
	 */
	protected void validateInstanceDirectory(AbstractInstanceContext context) throws ValidationException {
		// Only an explicitly given directory goes through the directory validator. A default
		// directory is checked for existence only, in validateInstanceName.
		if (context.hasInstancesDirectory()) {
			try {
				this.directoryValidator.validateDirectory(context.getInstancesDirectory());
			} catch (DirectoryValidationException exception) {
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
	protected void validateInstanceName(AbstractInstanceContext context) throws ValidationException {
		File instanceDirectory = context.hasInstancesDirectory() ? context.getInstancesDirectory() : this.defaultInstanceDirectory;
		// Existence is checked before the instances are listed. A missing directory therefore gets
		// its own message instead of a list of valid instances.
		if (!instanceDirectory.exists()) {
			throw new ValidationException(String.format(INSTANCE_DIRECTORY_MESSAGE, instanceDirectory));
		}
		Instances instances = this.instancesFactory.create(instanceDirectory);
		String instanceName = context.getInstanceName();
		if (!instances.isValidInstance(instanceName)) {
			String message = String.format(INSTANCE_MESSAGE, instanceName, instances.getValidInstances());
			throw new ValidationException(message);
		}
	}
}
