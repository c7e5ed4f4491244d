/*
 * Checks a thread-dump context before execution: the optional instances directory, that the named
 * instance exists there, that a supplied JAVA_HOME exists, and that count and interval are at
 * least 1. validate runs these in a fixed order and stops at the first failure with a
 * ValidationException, so a bad directory is reported before a bad name. The instance lookup uses
 * the same context-or-default directory rule as ThreadDumpCommandExecutor, which relies on these
 * checks.
 */
package com.velrerix.tcruntime.instance.internal.threaddump;

import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.ValidationException;
import com.velrerix.tcruntime.instance.internal.instances.Instances;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;
import com.velrerix.tcruntime.instance.internal.validation.DirectoryValidationException;
import com.velrerix.tcruntime.instance.internal.validation.DirectoryValidator;
import com.velrerix.tcruntime.instance.internal.validation.StandardDirectoryValidator;

import java.io.File;

public class ThreadDumpContextValidator implements ContextValidator<ThreadDumpContext> {

    private static final String JAVA_HOME_NOT_EXIST_MESSAGE = "JAVA_HOME directory '%s' does not exist";

    private static final String INSTANCE_NOT_VALID_MESSAGE = "Instance '%s' is not a valid instance. Please select from the following: %s.";

    private static final String VALUE_MUST_BE_POSITIVE_MESSAGE = "The value for %s must be positive.";

    // Dependencies
    private final File defaultInstanceDirectory;
    private final InstancesFactory instancesFactory;
    private final DirectoryValidator directoryValidator;

    /**
     * Used only for the toString values of its option objects, which name the offending option in
     * error messages.
     */
    ThreadDumpOptionsParser threadDumpOptionsParser = new ThreadDumpOptionsParser();

    ThreadDumpContextValidator(File defaultInstanceDirectory, InstancesFactory instancesFactory) {
        this.defaultInstanceDirectory = defaultInstanceDirectory;
        this.instancesFactory = instancesFactory;

        // Directory checking always uses the standard validator; it is not passed in like the
        // other dependencies.
        this.directoryValidator = new StandardDirectoryValidator();
    }

    @Override
    public void validate(ThreadDumpContext context) throws ValidationException {
        
        // Validate the instance directory
        validateInstanceDirectory(context);
        
        // Validate the instance name
        validateInstanceName(context);

        // Validate that if the JAVA_HOME was provided, it exists
        validateJavaHome(context);
        
        // Validate that count was a positive number
        validateCount(context);
        
        // Validate that interval was a positive number
        validateInterval(context);
    }

    private void validateInterval(ThreadDumpContext context) throws ValidationException {
        // The option's string form is used as the name in the message, e.g. "The value for
        // <option> must be positive."
        validateIntegerIsPositive(context.getInterval(), threadDumpOptionsParser.intervalOption.toString());        
    }

    private void validateCount(ThreadDumpContext context) throws ValidationException {
        validateIntegerIsPositive(context.getCount(), threadDumpOptionsParser.countOption.toString());
    }

    /**
     * Zero counts as invalid: 0 and any negative value fail, 1 and above pass.
     */
    private void validateIntegerIsPositive(int value, String option)  throws ValidationException {
        if(value < 1) {
            throw new ValidationException(String.format(VALUE_MUST_BE_POSITIVE_MESSAGE, option));
        }
    }

    private void validateInstanceDirectory(ThreadDumpContext context) throws ValidationException {
        // With no directory in the context nothing is checked here; the default directory is used
        // later without validation.
        if(context.hasInstanceDirectory()) {
            try {
                directoryValidator.validateDirectory(context.getInstanceDirectory());
            } catch (DirectoryValidationException e) {
                // The directory validator's message is prefixed with "Instances " to show which
                // directory failed.
                throw new ValidationException(String.format("Instances %s", e.getMessage()));
            }
        }
    }

    private void validateInstanceName(ThreadDumpContext context) throws ValidationException {
        // Same fallback as the executor, so validation and execution look up the instance in the
        // same place.
        File instanceDirectory = (context.hasInstanceDirectory()) ? context.getInstanceDirectory() : defaultInstanceDirectory;
        Instances instances = instancesFactory.create(instanceDirectory);

        String instanceName = context.getInstanceName();
        if (!instances.isValidInstance(instanceName)) {
            // The message lists the valid choices using the string form of getValidInstances.
            String message = String.format(INSTANCE_NOT_VALID_MESSAGE, instanceName, instances.getValidInstances());
            throw new ValidationException(message);
        }
    }

    /**
     * Validates that if the JAVA_HOME was provided, it exists
     * @param context
     * @throws ValidationException Thrown if the JAVA_HOME is provided but does not exist
     */
    private void validateJavaHome(ThreadDumpContext context) throws ValidationException {
        // Only existence is checked; an existing plain file passes here, and the executor's jstack
        // lookup under it then fails.
        if (context.hasJavaHome()) {
            File javaHome = context.getJavaHome();
            if (!javaHome.exists()) {
                String message = String.format(JAVA_HOME_NOT_EXIST_MESSAGE, javaHome.getAbsolutePath());
                throw new ValidationException(message);
            }
        }
    }
}
