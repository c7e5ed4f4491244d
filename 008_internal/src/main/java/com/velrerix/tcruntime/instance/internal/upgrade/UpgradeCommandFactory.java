/*
 * Wires the "upgrade" command, building a new set of collaborators on each create call. A single
 * options parser is shared by the context factory and the command, so both see the same option
 * specs. The default instances directory goes to both the validator and the steps factory, so the
 * name-clash check and the destination choice use the same directory. The print stream is shared
 * by the version pinner and the steps factory. Installed versions are read from the runtime
 * directory once per create call and can be extended later by the validator.
 */
package com.velrerix.tcruntime.instance.internal.upgrade;

import com.velrerix.tcruntime.instance.internal.Command;
import com.velrerix.tcruntime.instance.internal.CommandFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.InstanceProvisioningCommand;
import com.velrerix.tcruntime.instance.internal.properties.PropertiesSourceFactory;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderReplacer;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderResolverFactory;
import com.velrerix.tcruntime.instance.internal.properties.StandardPropertiesSourceFactory;
import com.velrerix.tcruntime.instance.internal.properties.StandardPropertyPlaceholderReplacer;
import com.velrerix.tcruntime.instance.internal.properties.StandardPropertyPlaceholderResolverFactory;
import com.velrerix.tcruntime.instance.internal.templates.StandardTemplatesFactory;
import com.velrerix.tcruntime.instance.internal.templates.TemplatesFactory;
import com.velrerix.tcruntime.instance.internal.util.DirectoryUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.util.StandardFilePermissionsChangerFactory;
import com.velrerix.tcruntime.instance.internal.versions.StandardVersionPinner;
import com.velrerix.tcruntime.instance.internal.versions.StandardVersionsFactory;
import com.velrerix.tcruntime.instance.internal.versions.VersionPinner;
import com.velrerix.tcruntime.instance.internal.versions.Versions;

import java.io.File;

public final class UpgradeCommandFactory implements CommandFactory, InstanceProvisioningCommand {

    /**
     * The name under which the built UpgradeCommand is created.
     */
    private static final String COMMAND_NAME = "upgrade";

    @Override
    public String getSummary() {
        return "Upgrades an instance created with a previous version";
    }

    @Override
    public Command create() {
        // This one wrapper of System.out goes to both the version pinner and the steps factory, so
        // their output shares one stream and its indentation.
        IndentingPrintStream out = new IndentingPrintStream(System.out);
        UpgradeOptionsParser optionParser = new UpgradeOptionsParser();
        ContextFactory<UpgradeContext> contextFactory = new UpgradeContextFactory(optionParser);
        TemplatesFactory templatesFactory = new StandardTemplatesFactory();
        PropertyPlaceholderReplacer propertyPlaceholderReplacer = new StandardPropertyPlaceholderReplacer();
        PropertyPlaceholderResolverFactory propertyPlaceholderResolverFactory = new StandardPropertyPlaceholderResolverFactory();
        PropertiesSourceFactory propertiesSourceFactory = new StandardPropertiesSourceFactory(null, null, null, null);
        File runtimeDirectory = DirectoryUtils.getRuntimeDirectory();
        File instancesDirectory = DirectoryUtils.getDefaultInstanceDirectory();
        // This Versions object is handed to the validator, which may add versions from a
        // runtimes-directory option before it checks the requested version.
        Versions versions = new StandardVersionsFactory().create(runtimeDirectory);
        UpgradeContextValidator contextValidator = new UpgradeContextValidator(versions, instancesDirectory);
        VersionPinner versionPinner = new StandardVersionPinner(out);
        // The steps factory gets the same instancesDirectory as the validator. A clash the
        // validator checks is therefore in the same place the steps will write.
        UpgradeCommandExecutor commandExecutor = new UpgradeCommandExecutor(new StandardUpgradeStepsFactory(
                out, instancesDirectory,
                versionPinner,
                templatesFactory,
                propertyPlaceholderResolverFactory,
                propertyPlaceholderReplacer,
                propertiesSourceFactory,
                new StandardFilePermissionsChangerFactory().create()));
        return new UpgradeCommand(COMMAND_NAME, contextFactory, contextValidator, commandExecutor, optionParser);
    }
}
