/*
 * Checks an upgrade context before it runs, one rule after another. The instance must exist, and a
 * given instance directory must pass directory validation. The target version must be installed
 * and keep the same major version. The destination must not already hold a different directory
 * with the instance's name. The first failing rule throws a ValidationException and the rest are
 * skipped. Validation has a side effect: a runtimes directory in the context adds versions to the
 * shared Versions object, and they stay there for later validations.
 */
package com.velrerix.tcruntime.instance.internal.upgrade;

import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.ValidationException;
import com.velrerix.tcruntime.instance.internal.validation.DirectoryValidationException;
import com.velrerix.tcruntime.instance.internal.validation.DirectoryValidator;
import com.velrerix.tcruntime.instance.internal.validation.StandardDirectoryValidator;
import com.velrerix.tcruntime.instance.internal.versions.Version;
import com.velrerix.tcruntime.instance.internal.versions.VersionUtils;
import com.velrerix.tcruntime.instance.internal.versions.Versions;

import java.io.File;
import java.io.IOException;

final class UpgradeContextValidator implements ContextValidator<UpgradeContext> {
    private static final String INSTANCE_TO_UPGRADE_MESSAGE = "Instance to upgrade directory '%s' does not exist";
    private static final String VERSION_MESSAGE =
        "The instance's version, '%s', is not available in this installation. Please re-run the upgrade and specify a version from the following: %s";    
    /**
     * The first placeholder receives the instance name and the second the instance directory it
     * would be placed in.
     */
    private static final String INSTANCE_ALREADY_EXISTS_MESSAGE = "The instance to upgrade '%s' name already exists in instance directory '%s'"; 
    
    private final Versions versions;
    private final File defaultInstancesDirectory;
    private final DirectoryValidator directoryValidator;
    
    UpgradeContextValidator(Versions versions, File defaultInstancesDirectory) {
        this.versions = versions;
        this.defaultInstancesDirectory = defaultInstancesDirectory;
        directoryValidator = new StandardDirectoryValidator();
    }

    public void validate(UpgradeContext context) throws ValidationException {       
    	// Existence is checked first because the version checks below read version data from the
    	// instance directory.
    	validateInstanceToUpgrade(context);
    	validateInstanceDirectory(context);
        validateInstanceVersion(context);
        validateInstanceNameNotAlreadyInInstancesDirectory(context);
    }
    
    /**
     * An IOException while resolving paths skips this check silently, so the upgrade is then
     * allowed to proceed.
     */
    private void validateInstanceNameNotAlreadyInInstancesDirectory(UpgradeContext context) throws ValidationException {
    	try {
    		// Taking the name from the canonical file resolves symlinks and paths such as
    		// "myinst/.", so the real directory name is compared.
    		String instanceName = context.getInstanceToUpgrade().getCanonicalFile().getName();
    		String instanceRootDirectory = context.getInstanceToUpgrade().getCanonicalFile().getParent();
    		
    		String instanceDirectory = context.hasInstanceDirectory() ? context.getInstanceDirectory().getCanonicalPath() : defaultInstancesDirectory.getCanonicalPath();
	    	
	    	// If we're not upgrading in place...
	    	if (!instanceDirectory.equals(instanceRootDirectory)) {
	    		// For example, upgrading /opt/a/myinst into /srv checks whether /srv/myinst
	    		// already exists.
	    		File newInstanceDirectory = new File(instanceDirectory, instanceName);
		    	if (newInstanceDirectory.exists()) {
		    		throw new ValidationException(String.format(INSTANCE_ALREADY_EXISTS_MESSAGE, instanceName, instanceDirectory));
		    	}
	    	}
    	} catch (IOException e) {
    		// Unable to get the canonical path, fine, just don't worry about it
    	}

    }
    
    /**
     * Only existence is checked here, not whether the path is a directory.
     */
    private void validateInstanceToUpgrade(UpgradeContext context) throws ValidationException {
        File instanceToUpgrade = context.getInstanceToUpgrade();
        
        if (!instanceToUpgrade.exists()) {
            String message = String.format(INSTANCE_TO_UPGRADE_MESSAGE, instanceToUpgrade.getAbsolutePath());
            
            throw new ValidationException(message);
        }
    }

    private void validateInstanceDirectory(UpgradeContext context) throws ValidationException {
       if (context.hasInstanceDirectory()) {
           try {
               directoryValidator.validateDirectory(context.getInstanceDirectory());
           } catch (DirectoryValidationException e) {
               // The directory validator's message is kept and prefixed with "Instances ".
               throw new ValidationException(String.format("Instances %s", e.getMessage()));
           } 
       }        
    }
    
    private void validateInstanceVersion(UpgradeContext context) throws ValidationException {
        if (context.hasRuntimesDirectory()) {
            // Versions found in the context's runtimes directory are added before any version
            // check, so a runtime installed there counts as available.
            versions.addFromDirectory(context.getRuntimesDirectory());
        }
        
        File instanceToUpgrade = context.getInstanceToUpgrade();
        // This may be null; validateVersion handles that case.
        Version currentVersion = VersionUtils.getVersion(instanceToUpgrade);
        
        if (context.hasInstanceVersion()) {
            Version instanceVersion = context.getInstanceVersion();
                        
            // The target version is checked for availability first, and for a major-version change
            // only afterwards.
            validateVersion(instanceVersion, currentVersion);
            
            validateLegalModification(instanceToUpgrade, instanceVersion);
        } else if (VersionUtils.hasVersionIdentifier(instanceToUpgrade)) {
            validateVersion(VersionUtils.getVersion(instanceToUpgrade), currentVersion);
        }
    }
    
    private void validateVersion(Version version, Version currentVersion) throws ValidationException {
        // An unknown current version fails only an unavailable version, since the error message
        // lists valid versions for the current major version.
        if (currentVersion == null && !versions.isValidVersion(version)) {
            throw new ValidationException("Unable to determine the current instance version");
        }
        
        if (!versions.isValidVersion(version)) {
            // This line is reached only with a non-null currentVersion, because a null current
            // version with an invalid target has already thrown above.
            String validVersionsString = versions.getValidVersionsString(currentVersion.getMajorVersion());
            
            // When no runtimes of that major version are installed, the message says so instead of
            // ending in an empty list.
            if (validVersionsString.isEmpty()) {
                validVersionsString = "no valid versions found";
            }
            
            String message = String.format(VERSION_MESSAGE,
                                           version,
                                           validVersionsString);
            
            throw new ValidationException(message);
        }
    }
       
    private void validateLegalModification(File instanceRoot, Version newVersion) throws ValidationException {
        // The version is read again here. When it is null, the major-version rule is skipped
        // entirely.
        Version currentVersion = VersionUtils.getVersion(instanceRoot);
        try {
	        if (currentVersion != null) {
	            int currentMajorVersion = currentVersion.getMajorVersion();
	            int newMajorVersion = newVersion.getMajorVersion();
	            
	            // Only the major numbers are compared. Moving from 2.1 to 2.9, or back to 2.0,
	            // passes, while 2.x to 3.y is rejected.
	            if (currentMajorVersion != newMajorVersion) {
	                throw new ValidationException(String.format("It is not safe to upgrade an instance whose version is '%s', " +
	                                                            "to use version'%s'", currentVersion, newVersion));
	            }
	        }
        } catch (IllegalArgumentException e) {
        	// An IllegalArgumentException raised while comparing versions becomes a
        	// ValidationException with the same message.
        	throw new ValidationException(e.getMessage());
        }
    }    
}
