/*
 * Runs an upgrade from a validated context. When no target version was given, it resolves a
 * version from the instance's current one through the runtime manager, installs that runtime and
 * rebuilds the context with it. It then asks the steps factory for the step list and performs each
 * step in order with the same context. Finally it records the runtime version in the upgraded
 * instance's configuration and returns that instance's root directory.
 */
package com.velrerix.tcruntime.instance.internal.upgrade;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.instanceconfig.InstanceConfiguration;
import com.velrerix.tcruntime.instance.internal.instanceconfig.InstanceConfigurationFactory;
import com.velrerix.tcruntime.instance.internal.instanceconfig.InstanceConfigurationPropertiesException;
import com.velrerix.tcruntime.instance.internal.runtimes.RuntimeManager;
import com.velrerix.tcruntime.instance.internal.util.DirectoryUtils;
import com.velrerix.tcruntime.instance.internal.versions.Version;
import com.velrerix.tcruntime.instance.internal.versions.VersionUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

final class UpgradeCommandExecutor implements CommandExecutor<UpgradeContext> {
    private static final Logger logger = Logger.getLogger(UpgradeCommandExecutor.class.getName());    
    
    private final UpgradeStepsFactory upgradeStepsFactory;
    private final InstanceConfigurationFactory instanceConfigurationFactory;
    private final RuntimeManager runtimeManager;
    
    UpgradeCommandExecutor(UpgradeStepsFactory upgradeStepsFactory,
    					   InstanceConfigurationFactory instanceConfigurationFactory,
    					   RuntimeManager runtimeManager) {
        this.instanceConfigurationFactory = instanceConfigurationFactory;
        this.upgradeStepsFactory = upgradeStepsFactory;
        this.runtimeManager = runtimeManager;
    }
    
    public File execute(UpgradeContext context) throws CommandExecutionFailedException {
    	// A null context skips version resolution and the configuration update below, and execute
    	// then returns null.
    	if (context != null && !context.hasInstanceVersion()) {
    		logger.info("No version specified on command line. Attempting to determine latest version.");

    		Version version;
    		try {
	    		Version currentVersion = VersionUtils.getVersion(context.getInstanceToUpgrade());
	    		// The instance's current version is handed to the runtime manager, and the version
	    		// it returns becomes the upgrade target.
	    		version = runtimeManager.getLatestRemoteVersionFromMajorVersion(currentVersion);
	    		logger.info(String.format("Found version %s", version));
	    		runtimeManager.downloadAndInstallRuntime(version);
    		} catch (IOException e) {
    			logger.log(Level.FINE, e.getMessage(), e);
    			throw new CommandExecutionFailedException(String.format("Unable to install latest version: %s", e.getMessage()));
    		} catch (Exception e) {
    			logger.log(Level.FINE, e.getMessage(), e);
    			throw new CommandExecutionFailedException(String.format("Unable to install latest version: %s", e.getMessage()));
    		}
    		
    		// The context is replaced rather than changed. It keeps the instance, instance
    		// directory and runtimes directory, and only the version is filled in.
    		context = new UpgradeContext(context.getInstanceToUpgrade(), context.getInstanceDirectory(), version, context.getRuntimesDirectory());
    	}
    	List<UpgradeStep> upgradeSteps = upgradeStepsFactory.createUpgradeSteps(context);

        // A step that throws ends the loop, so none of the later steps run, including the one that
        // deletes the temporary copy.
        for (UpgradeStep upgradeStep : upgradeSteps) {
            upgradeStep.perform(context);
        }

        File instanceRoot = null;
        
        if (context != null) {
	        if (context.hasInstanceDirectory()) {
	        	// This repeats the destination rule used by the steps factory, so the directory
	        	// written to here is the one the copy steps filled.
	        	instanceRoot = new File(context.getInstanceDirectory(), context.getInstanceToUpgrade().getName());
	        } else {
	        	instanceRoot = new File(DirectoryUtils.getDefaultInstanceDirectory(), context.getInstanceToUpgrade().getName());
	        }
	        
	        try {
				InstanceConfiguration instanceConfiguration = instanceConfigurationFactory.load(instanceRoot);
				// When no version was given on the command line, this is the version resolved and
				// installed above.
				instanceConfiguration.setRuntimeVersion(context.getInstanceVersion());
				instanceConfigurationFactory.save(instanceConfiguration);
			} catch (InstanceConfigurationPropertiesException e) {
				// A configuration failure is only printed to standard output, so the upgrade still
				// returns the instance root.
				System.out.printf("An exception occured while modifying instance configuration file. Instance creation will continue. %s", e.getMessage());
			}        
        }
        
        return instanceRoot;
    }    
}
