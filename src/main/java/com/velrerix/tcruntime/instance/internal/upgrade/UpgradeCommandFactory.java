/*
 * Wires together the "upgrade" command. Each call to create builds a fresh set of collaborators
 * and returns an UpgradeCommand that combines them. These are a console stream, an options parser,
 * a runtime repository and manager, a context factory and validator, and an executor backed by the
 * standard step factory. Some objects are shared on purpose: one print stream carries all output,
 * one parser serves both the command and the context factory, and one default instances directory
 * is passed to both the validator and the step factory. Nothing is cached between calls.
 */
package com.velrerix.tcruntime.instance.internal.upgrade;

import com.velrerix.tcruntime.instance.internal.Command;
import com.velrerix.tcruntime.instance.internal.CommandFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.InstanceProvisioningCommand;
import com.velrerix.tcruntime.instance.internal.instanceconfig.StandardInstanceConfigurationFactory;
import com.velrerix.tcruntime.instance.internal.properties.PropertiesSourceFactory;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderReplacer;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderResolverFactory;
import com.velrerix.tcruntime.instance.internal.properties.StandardPropertiesSourceFactory;
import com.velrerix.tcruntime.instance.internal.properties.StandardPropertyPlaceholderReplacer;
import com.velrerix.tcruntime.instance.internal.properties.StandardPropertyPlaceholderResolverFactory;
import com.velrerix.tcruntime.instance.internal.repository.RuntimeRepository;
import com.velrerix.tcruntime.instance.internal.repository.RuntimeRepositoryConfiguration;
import com.velrerix.tcruntime.instance.internal.runtimes.StandardRuntimeManager;
import com.velrerix.tcruntime.instance.internal.templates.StandardTemplatesFactory;
import com.velrerix.tcruntime.instance.internal.templates.TemplatesFactory;
import com.velrerix.tcruntime.instance.internal.util.DirectoryUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.util.StandardFilePermissionsChangerFactory;
import com.velrerix.tcruntime.instance.internal.util.TcServerConfigurationProperties;
import com.velrerix.tcruntime.instance.internal.versions.StandardVersionPinner;
import com.velrerix.tcruntime.instance.internal.versions.StandardVersionsFactory;
import com.velrerix.tcruntime.instance.internal.versions.VersionPinner;
import com.velrerix.tcruntime.instance.internal.versions.Versions;

import java.io.File;

public final class UpgradeCommandFactory implements CommandFactory, InstanceProvisioningCommand {
    /**
     * This name is passed to the created UpgradeCommand.
     */
    private static final String COMMAND_NAME = "upgrade";
    
    public String getSummary() {
        return "Upgrades an instance created with a previous version";
    }
    
    public Command create() {
        // The single wrapper around System.out is shared by the runtime manager, the version
        // pinner and the steps factory, so their messages reach one stream.
        IndentingPrintStream out = new IndentingPrintStream(System.out);
        
        // The same parser instance goes to the context factory and to the command, so contexts are
        // built from the options that the command parses.
        UpgradeOptionsParser optionParser = new UpgradeOptionsParser();
        
        // One properties object feeds both the repository configuration and the runtime manager.
        TcServerConfigurationProperties tcServerConfigurationProperties = new TcServerConfigurationProperties();
        
        RuntimeRepositoryConfiguration runtimeRepositoryConfiguration =
            new RuntimeRepositoryConfiguration(tcServerConfigurationProperties);
        RuntimeRepository runtimeRepository =
            new RuntimeRepository(runtimeRepositoryConfiguration);
        // The executor uses this manager to resolve and install the target runtime when no version
        // was given.
        StandardRuntimeManager runtimeManager =
        	new StandardRuntimeManager(runtimeRepository, out, tcServerConfigurationProperties);
        
        ContextFactory<UpgradeContext> contextFactory = new UpgradeContextFactory(optionParser);
        TemplatesFactory templatesFactory = new StandardTemplatesFactory();
        PropertyPlaceholderReplacer propertyPlaceholderReplacer = new StandardPropertyPlaceholderReplacer();
        PropertyPlaceholderResolverFactory propertyPlaceholderResolverFactory = new StandardPropertyPlaceholderResolverFactory();
        PropertiesSourceFactory propertiesSourceFactory =
            new StandardPropertiesSourceFactory(null, null, null, null);
        
        File runtimeDirectory = DirectoryUtils.getRuntimeDirectory();
        // The executor looks up the same default directory through DirectoryUtils itself, so the
        // validator, the step factory and the executor agree on where an upgraded instance lands.
        File instancesDirectory = DirectoryUtils.getDefaultInstanceDirectory();
        
        // The known versions are read from the runtime directory once per create call. The
        // validator may add more from a context's runtimes directory.
        Versions versions = new StandardVersionsFactory().create(runtimeDirectory);
        UpgradeContextValidator contextValidator = new UpgradeContextValidator(versions, instancesDirectory);
        
        VersionPinner versionPinner = new StandardVersionPinner(out);
        // The executor receives the step factory, an instance configuration factory for recording
        // the new runtime version, and the runtime manager.
        UpgradeCommandExecutor commandExecutor = new UpgradeCommandExecutor(new StandardUpgradeStepsFactory(out,
        							 							     												 	instancesDirectory,
        							 							     												 	versionPinner,
                                                                                                            templatesFactory,
                                                                                                            propertyPlaceholderResolverFactory,
                                                                                                            propertyPlaceholderReplacer,
                                                                                                            propertiesSourceFactory,
                                                                                                            new StandardFilePermissionsChangerFactory().create()),
        																								new StandardInstanceConfigurationFactory(),
        																								runtimeManager);
        
        // The returned command bundles the context factory, validator, executor and parser built
        // above.
        return new UpgradeCommand(COMMAND_NAME, contextFactory, contextValidator, commandExecutor, optionParser);
    }    
}
