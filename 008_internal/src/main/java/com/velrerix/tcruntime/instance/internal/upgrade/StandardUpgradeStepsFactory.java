/*
 * Builds, in a fixed order, the list of steps that upgrade one instance, without running any of
 * them. The instance is first copied to a new temporary location, and the instance file, layout
 * file and version are upgraded on that copy. The copy is then written to the destination, which
 * is the chosen or default instances directory plus the instance's name. Permissions are set and
 * the XML configuration files are upgraded there, and the temporary copy is removed last. When the
 * destination resolves to the original instance, the original is deleted just before the copy is
 * written back.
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

final class StandardUpgradeStepsFactory implements UpgradeStepsFactory {


    private final IndentingPrintStream out;
    /**
     * Used as the parent of the destination only when the context names no instances directory.
     */
    private final File defaultInstanceDirectory;
    private final VersionPinner versionPinner;
    private final TemplatesFactory templatesFactory;
    private final PropertyPlaceholderResolverFactory propertyPlaceholderResolverFactory;
    private final PropertyPlaceholderReplacer propertyPlaceholderReplacer;
    private final PropertiesSourceFactory propertiesSourceFactory;
    private final FilePermissionsChanger filePermissionsChanger;

    StandardUpgradeStepsFactory(IndentingPrintStream out, File defaultInstanceDirectory, VersionPinner versionPinner, TemplatesFactory templatesFactory,
            PropertyPlaceholderResolverFactory propertyPlaceholderResolverFactory,
            PropertyPlaceholderReplacer propertyPlaceholderReplacer,
            PropertiesSourceFactory propertiesSourceFactory, FilePermissionsChanger filePermissionsChanger) {

        this.out = out;
        this.defaultInstanceDirectory = defaultInstanceDirectory;
        this.versionPinner = versionPinner;
        this.templatesFactory = templatesFactory;
        this.propertyPlaceholderResolverFactory = propertyPlaceholderResolverFactory;
        this.propertyPlaceholderReplacer = propertyPlaceholderReplacer;
        this.propertiesSourceFactory = propertiesSourceFactory;
        this.filePermissionsChanger = filePermissionsChanger;
    }

    @Override
    public List<UpgradeStep> createUpgradeSteps(UpgradeContext context) throws CommandExecutionFailedException {
        List<UpgradeStep> upgradeSteps = new ArrayList<UpgradeStep>();
        upgradeSteps.add(new UnpinnedVersionUpgradeStep(out));

        File temporaryLocation;
        try {
            // One temporary location is created for each call and shared by every step in the
            // list. If creating it fails, only the IOException's message is kept and no list is
            // returned.
            temporaryLocation = FileUtils.createTemporaryLocation();
        } catch (IOException ioe) {
            throw new CommandExecutionFailedException(ioe.getMessage());
        }
        // The later version, layout and instance-file steps all work on this copy, so the original
        // stays untouched until the destination phase.
        upgradeSteps.add(new CopyInstanceUpgradeStep(context.getInstanceToUpgrade(), temporaryLocation));
        upgradeSteps.add(new InstanceFileUpgradeStep(temporaryLocation));
        upgradeSteps.add(new LayoutFileUpgradeStep(temporaryLocation));
        upgradeSteps.add(new VersionUpgradeStep(temporaryLocation, versionPinner));

        File destination;
        if (context.hasInstanceDirectory()) {
            // For example, instances directory /opt/inst and instance /srv/old/web give the
            // destination /opt/inst/web.
            destination = new File(context.getInstanceDirectory(), context.getInstanceToUpgrade().getName());
        } else {
            destination = new File(defaultInstanceDirectory, context.getInstanceToUpgrade().getName());
        }

        // When the source is deleted here, the temporary copy made earlier is the only remaining
        // copy of the instance. That is why this delete is added only after every step that builds
        // the temporary copy.
        if (isInPlaceUpgrade(destination, context.getInstanceToUpgrade())) {
            upgradeSteps.add(new DeleteInstanceUpgradeStep(context.getInstanceToUpgrade()));
        }
        upgradeSteps.add(new CopyInstanceUpgradeStep(temporaryLocation, destination));
        upgradeSteps.add(new SetFilePermissionsUpgradeStep(destination, filePermissionsChanger));
        upgradeSteps.add(new XmlConfigurationFilesUpgradeStep(destination));
        // Added last, so the temporary copy still exists while it is copied back to the
        // destination.
        upgradeSteps.add(new DeleteInstanceUpgradeStep(temporaryLocation));

        return upgradeSteps;
    }

    /**
     * Comparing canonical files makes relative paths, "." and ".." segments and symbolic links
     * that reach the same directory count as equal. The IOException's own detail is not passed on.
     */
    private boolean isInPlaceUpgrade(File destination, File instanceToUpgrade) throws CommandExecutionFailedException {
        try {
            return destination.getCanonicalFile().equals(instanceToUpgrade.getCanonicalFile());
        } catch (IOException ioe) {
            throw new CommandExecutionFailedException("Failed to determine canonical path");
        }
    }

}
