/*
 * Builds a complete apply-template command by constructing each collaborator once and passing
 * shared instances to several consumers. One IndentingPrintStream over System.out is given to
 * every printing component, so all output shares one indentation state. One placeholder replacer,
 * one UsedProperties and one used-property logger are shared by the readers of template properties
 * and by the executor. The template manager and the default instance directory are shared by the
 * validator and the executor. getSummary reads a constant and builds nothing.
 */
package com.velrerix.tcruntime.instance.internal.applytemplate;

import com.velrerix.tcruntime.instance.internal.Command;
import com.velrerix.tcruntime.instance.internal.CommandFactory;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.InstanceProvisioningCommand;
import com.velrerix.tcruntime.instance.internal.connector.CatalinaPropertiesAwareConnectorFactory;
import com.velrerix.tcruntime.instance.internal.connector.StandardConnectorDetector;
import com.velrerix.tcruntime.instance.internal.connector.StandardConnectorDisplayer;
import com.velrerix.tcruntime.instance.internal.environment.EnvironmentApplicator;
import com.velrerix.tcruntime.instance.internal.environment.EnvironmentWriterFactory;
import com.velrerix.tcruntime.instance.internal.environment.StandardEnvironmentFactory;
import com.velrerix.tcruntime.instance.internal.environment.StandardEnvironmentPropertiesPlaceholderHandler;
import com.velrerix.tcruntime.instance.internal.environment.StandardEnvironmentWriterFactory;
import com.velrerix.tcruntime.instance.internal.ssl.KeyStoreManager;
import com.velrerix.tcruntime.instance.internal.ssl.SslArtifactCreatorFactory;
import com.velrerix.tcruntime.instance.internal.ssl.SslArtifactFactory;
import com.velrerix.tcruntime.instance.internal.ssl.SslArtifactWriterFactory;
import com.velrerix.tcruntime.instance.internal.ssl.StandardSslArtifactCreatorFactory;
import com.velrerix.tcruntime.instance.internal.ssl.StandardSslArtifactFactory;
import com.velrerix.tcruntime.instance.internal.ssl.StandardSslArtifactWriterFactory;
import com.velrerix.tcruntime.instance.internal.ssl.StandardSslKeyStoreManager;
import com.velrerix.tcruntime.instance.internal.instanceconfig.StandardInstanceConfigurationFactory;
import com.velrerix.tcruntime.instance.internal.properties.PropertiesSourceFactory;
import com.velrerix.tcruntime.instance.internal.properties.StandardPropertiesSourceFactory;
import com.velrerix.tcruntime.instance.internal.properties.StandardPropertyPlaceholderOriginApplierFactory;
import com.velrerix.tcruntime.instance.internal.properties.StandardPropertyPlaceholderReplacer;
import com.velrerix.tcruntime.instance.internal.properties.StandardPropertyPlaceholderResolverFactory;
import com.velrerix.tcruntime.instance.internal.properties.StandardUsedProperties;
import com.velrerix.tcruntime.instance.internal.properties.StandardUsedPropertyLogger;
import com.velrerix.tcruntime.instance.internal.properties.UsedProperties;
import com.velrerix.tcruntime.instance.internal.repository.TemplateRepository;
import com.velrerix.tcruntime.instance.internal.templates.FragmentApplicator;
import com.velrerix.tcruntime.instance.internal.templates.PropertiesFragmentApplicator;
import com.velrerix.tcruntime.instance.internal.templates.StandardReadmeConcatenator;
import com.velrerix.tcruntime.instance.internal.templates.StandardTemplateApplicator;
import com.velrerix.tcruntime.instance.internal.templates.StandardTemplateManager;
import com.velrerix.tcruntime.instance.internal.templates.StandardTemplatesFactory;
import com.velrerix.tcruntime.instance.internal.templates.StandardVmPropertiesFactory;
import com.velrerix.tcruntime.instance.internal.templates.TemplateApplicator;
import com.velrerix.tcruntime.instance.internal.templates.TemplateManager;
import com.velrerix.tcruntime.instance.internal.templates.Templates;
import com.velrerix.tcruntime.instance.internal.templates.TemplatesFactory;
import com.velrerix.tcruntime.instance.internal.templates.XmlFragmentApplicator;
import com.velrerix.tcruntime.instance.internal.util.DirectoryUtils;
import com.velrerix.tcruntime.instance.internal.util.TcServerConfigurationProperties;
import com.velrerix.tcruntime.instance.internal.util.FilePermissionsChanger;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.util.Sets;
import com.velrerix.tcruntime.instance.internal.util.StandardFilePermissionsChangerFactory;
import com.velrerix.tcruntime.instance.internal.xml.StandardXmlTransformer;

import java.io.File;

/**
 * Builds the apply-template command by wiring standard implementations together. Each call to
 * create() builds a new object graph, reading the templates and default instance
 * directories again.
 */
public class ApplyTemplateCommandFactory implements CommandFactory, InstanceProvisioningCommand {

    /**
     * Name handed to the ApplyTemplateCommand built in create.
     */
    private static final String COMMAND_NAME = "apply-template";

    @Override
    public String getSummary() {
        // Taken from a static constant, so the summary can be shown without building the object
        // graph in create.
        return ApplyTemplateCommand.SUMMARY;
    }

    @Override
    public Command create() {
        // The single output stream for this command; the writers, applicators, SSL factories and
        // displayer below all print through it.
        IndentingPrintStream out = new IndentingPrintStream(System.out);
        // The same parser drives both argument parsing in the context factory and the command's help.
        ApplyTemplateOptionsParser optionParser = new ApplyTemplateOptionsParser();
        // The context factory receives the same parser instance that is later passed to the
        // command.
        ContextFactory<ApplyTemplateContext> contextFactory = new ApplyTemplateContextFactory(optionParser);
        // Resolved once per create; the validator and the executor both receive this same File.
        File defaultInstanceDirectory = DirectoryUtils.getDefaultInstanceDirectory();
        FilePermissionsChanger filePermissionsChanger = new StandardFilePermissionsChangerFactory().create();
        EnvironmentWriterFactory environmentWriterFactory = new StandardEnvironmentWriterFactory(out);
        // The executor receives this factory, while the validator receives the templates list
        // built on the next line.
        TemplatesFactory templatesFactory = new StandardTemplatesFactory();
        // Reads the templates directory now, at command construction, for use by the validator.
        Templates templates = new StandardTemplatesFactory().create(DirectoryUtils.getTemplatesDirectory());
        // Each consumer below gets a resolver from its own createPropertyPlaceholderResolver call,
        // while the template applicator receives the factory itself.
        StandardPropertyPlaceholderResolverFactory propertyPlaceholderResolverFactory = new StandardPropertyPlaceholderResolverFactory();
        // One replacer instance is shared by the SSL creator and writer factories, the environment
        // placeholder handler and the template applicator.
        StandardPropertyPlaceholderReplacer propertyPlaceholderReplacer = new StandardPropertyPlaceholderReplacer();
        // The same key store manager backs both the SSL artifact creator factory and the writer
        // factory.
        KeyStoreManager keyStoreManager = new StandardSslKeyStoreManager();
        SslArtifactCreatorFactory sslArtifactCreatorFactory = new StandardSslArtifactCreatorFactory(
            propertyPlaceholderReplacer, propertyPlaceholderResolverFactory.createPropertyPlaceholderResolver(), out,
            keyStoreManager);
        SslArtifactWriterFactory sslArtifactWriterFactory = new StandardSslArtifactWriterFactory(
            propertyPlaceholderReplacer, propertyPlaceholderResolverFactory.createPropertyPlaceholderResolver(), out,
            keyStoreManager);
        // Combines the creator and writer factories; the template applicator is the only consumer
        // of the result here.
        SslArtifactFactory sslArtifactFactory = new StandardSslArtifactFactory(sslArtifactCreatorFactory,
            sslArtifactWriterFactory, out);
        
        // The XML and properties fragment applicators are handed together as one set to the
        // template applicator.
        FragmentApplicator xmlFragmentApplicator = new XmlFragmentApplicator(out, new StandardXmlTransformer());
        FragmentApplicator propertiesFragmentApplicator = new PropertiesFragmentApplicator(out);
        // Shared with the executor, together with usedProperties below, so properties recorded
        // while sources are read are the same ones the executor later sees.
        StandardUsedPropertyLogger usedPropertyLogger = new StandardUsedPropertyLogger(out);
        UsedProperties usedProperties = new StandardUsedProperties();
        // Takes System.in as its input stream alongside the shared output stream, logger and
        // used-properties record.
        PropertiesSourceFactory propertiesSourceFactory = new StandardPropertiesSourceFactory(out, System.in,usedPropertyLogger, usedProperties);
        // No BackupRestoreProcessor is set here; the executor sets one on each run.
        EnvironmentApplicator environmentApplicator = new ApplyTemplateEnvironmentApplicator(environmentWriterFactory,
            new StandardEnvironmentFactory(), new StandardEnvironmentPropertiesPlaceholderHandler(
                propertiesSourceFactory, propertyPlaceholderReplacer,
                propertyPlaceholderResolverFactory.createPropertyPlaceholderResolver()));
        // Passed only to the executor.
        StandardPropertyPlaceholderOriginApplierFactory propertyPlaceholderOriginApplierFactory = 
            new StandardPropertyPlaceholderOriginApplierFactory();
        // Combines README concatenation, SSL artifacts, both fragment applicators, placeholder
        // handling, properties sources and connector detection into one applicator.
        TemplateApplicator templateApplicator = new StandardTemplateApplicator(out,
            new StandardReadmeConcatenator(), sslArtifactFactory, Sets.asSet(xmlFragmentApplicator,propertiesFragmentApplicator), 
            propertyPlaceholderReplacer, propertyPlaceholderResolverFactory, propertiesSourceFactory,new StandardConnectorDetector());
        // Templates that are not local come from the repository of the templateRepositoryName setting.
        TemplateManager templateManager = new StandardTemplateManager(DirectoryUtils.getTemplatesDirectory(),
            new TemplateRepository(new TcServerConfigurationProperties().getProperty(
                TcServerConfigurationProperties.PROP_TEMPLATE_REPOSITORY_URL)));
        // Validates a parsed context against the default directory, the templates read above and
        // the template manager.
        ContextValidator<ApplyTemplateContext> contextValidator = new ApplyTemplateContextValidator(
            defaultInstanceDirectory, templates, templateManager);
        // The executor receives the same template manager, default directory, logger and used
        // properties as the components above.
        CommandExecutor<ApplyTemplateContext> commandExecutor = 
            new ApplyTemplateCommandExecutor(out, filePermissionsChanger, templatesFactory,
                templateApplicator, environmentApplicator, propertyPlaceholderOriginApplierFactory,
                new StandardConnectorDisplayer(out), usedPropertyLogger , new CatalinaPropertiesAwareConnectorFactory(),
                new StandardVmPropertiesFactory(), defaultInstanceDirectory, usedProperties,
                new StandardInstanceConfigurationFactory(), templateManager);
        // The command receives the name, the parsing, validation and execution stages, and the
        // option parser.
        return new ApplyTemplateCommand(COMMAND_NAME, contextFactory, contextValidator, commandExecutor, optionParser);
    }
}
