/*
 * Builds the ordered list of steps for one upgrade. The steps copy the instance to a fresh
 * temporary location, then rewrite the instance, layout and version data on that copy. They then
 * scan for encoded values and copy the result to the destination. Finally they set file
 * permissions, upgrade the XML configuration and delete the temporary copy. The destination is the
 * instance's own directory name placed under the context's instance directory, or under the
 * default one. The steps must run in list order, because each later step reads what the earlier
 * ones left on disk.
 */
package com.velrerix.tcruntime.instance.internal.upgrade;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.properties.PropertiesSourceFactory;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderReplacer;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderResolverFactory;
import com.velrerix.tcruntime.instance.internal.templates.TemplatesFactory;
import com.velrerix.tcruntime.instance.internal.util.FilePermissionsChanger;
import com.velrerix.tcruntime.instance.internal.util.FileUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.versions.VersionPinner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Each call to createUpgradeSteps creates its own temporary location, so the lists from two calls
 * never share a working copy.
 */
final class StandardUpgradeStepsFactory implements UpgradeStepsFactory {
    private final IndentingPrintStream out;
    private final File defaultInstanceDirectory;
    private final VersionPinner versionPinner;
    private final TemplatesFactory templatesFactory;
    private final PropertyPlaceholderResolverFactory propertyPlaceholderResolverFactory;
    private final PropertyPlaceholderReplacer propertyPlaceholderReplacer;
    private final PropertiesSourceFactory propertiesSourceFactory;
    private final FilePermissionsChanger filePermissionsChanger;

    StandardUpgradeStepsFactory(IndentingPrintStream out,
                                File defaultInstanceDirectory,
                                VersionPinner versionPinner,
                                TemplatesFactory templatesFactory,
                                PropertyPlaceholderResolverFactory propertyPlaceholderResolverFactory,
                                PropertyPlaceholderReplacer propertyPlaceholderReplacer,
                                PropertiesSourceFactory propertiesSourceFactory,
                                FilePermissionsChanger filePermissionsChanger) {
        this.out = out;
        this.defaultInstanceDirectory = defaultInstanceDirectory;
        this.versionPinner = versionPinner;
        this.templatesFactory = templatesFactory;
        this.propertyPlaceholderResolverFactory = propertyPlaceholderResolverFactory;
        this.propertyPlaceholderReplacer = propertyPlaceholderReplacer;
        this.propertiesSourceFactory = propertiesSourceFactory;
        this.filePermissionsChanger = filePermissionsChanger;
    }

    public List<UpgradeStep> createUpgradeSteps(UpgradeContext context) throws CommandExecutionFailedException {
        List<UpgradeStep> upgradeSteps = new ArrayList<UpgradeStep>();

        upgradeSteps.add(new UnpinnedVersionUpgradeStep(out));

        File temporaryLocation;
        try {
            // The temporary location is created while the list is being built, not when a step
            // runs. If creation fails, no list is returned at all.
            temporaryLocation = FileUtils.createTemporaryLocation();
        } catch (IOException ioe) {
            throw new CommandExecutionFailedException(ioe.getMessage());
        }        
        // From here on the rewrite steps work only on the copy, so the original instance stays
        // untouched until the destination is written.
        upgradeSteps.add(new CopyInstanceUpgradeStep(context.getInstanceToUpgrade(), temporaryLocation));

        upgradeSteps.add(new InstanceFileUpgradeStep(temporaryLocation));
        upgradeSteps.add(new LayoutFileUpgradeStep(temporaryLocation));

        upgradeSteps.add(new VersionUpgradeStep(temporaryLocation, versionPinner));

        upgradeSteps.add(new EncodingUpgradeStep(out));
        
        File destination;
        // For example, upgrading /opt/old/myinst with an instance directory of /srv gives
        // /srv/myinst; without one it gives myinst under defaultInstanceDirectory.
        if (context.hasInstanceDirectory()) {
        	destination = new File(context.getInstanceDirectory(), context.getInstanceToUpgrade().getName());
        } else {
        	destination = new File(defaultInstanceDirectory, context.getInstanceToUpgrade().getName());
        }
        
        // The comparison uses canonical paths, so a symlink or a path with ".." that names the
        // same directory still counts as an in-place upgrade.
        if (isInPlaceUpgrade(destination, context.getInstanceToUpgrade())) {
        	// Deleting the original at this point comes after all rewrites of the working copy, so
        	// the instance's contents still exist in the temporary location when the destination
        	// is cleared.
        	upgradeSteps.add(new DeleteInstanceUpgradeStep(context.getInstanceToUpgrade()));
        }
        
        upgradeSteps.add(new CopyInstanceUpgradeStep(temporaryLocation, destination));
        // Permissions and XML configuration are applied to the destination, so they must come
        // after the copy back has filled it.
        upgradeSteps.add(new SetFilePermissionsUpgradeStep(destination, filePermissionsChanger));

        upgradeSteps.add(new XmlConfigurationFilesUpgradeStep(destination));
        
        // Finally, delete the temporary instance
        upgradeSteps.add(new DeleteInstanceUpgradeStep(temporaryLocation));
 
        return upgradeSteps;
    }    
    
    /**
     * A failure to resolve either canonical path aborts building the steps, and the IOException's
     * own message is dropped.
     */
    private boolean isInPlaceUpgrade(File destination, File instanceToUpgrade) throws CommandExecutionFailedException {
    	try {
    		return destination.getCanonicalFile().equals(instanceToUpgrade.getCanonicalFile());
		} catch (IOException ioe) {
			throw new CommandExecutionFailedException("Failed to determine canonical path");
		}    	
    }
}
