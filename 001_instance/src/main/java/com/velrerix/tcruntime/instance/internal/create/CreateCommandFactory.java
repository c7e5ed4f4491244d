package com.velrerix.tcruntime.instance.internal.create;

import com.velrerix.tcruntime.instance.internal.Command;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.create.connector.CatalinaPropertiesAwareConnectorFactory;
import com.velrerix.tcruntime.instance.internal.create.connector.StandardConnectorDetector;
import com.velrerix.tcruntime.instance.internal.create.connector.StandardConnectorDisplayer;
import com.velrerix.tcruntime.instance.internal.create.environment.EnvironmentApplicator;
import com.velrerix.tcruntime.instance.internal.create.environment.EnvironmentWriterFactory;
import com.velrerix.tcruntime.instance.internal.create.environment.StandardEnvironmentApplicator;
import com.velrerix.tcruntime.instance.internal.create.environment.StandardEnvironmentFactory;
import com.velrerix.tcruntime.instance.internal.create.environment.StandardEnvironmentPropertiesPlaceholderHandler;
import com.velrerix.tcruntime.instance.internal.create.environment.StandardEnvironmentWriterFactory;
import com.velrerix.tcruntime.instance.internal.create.ssl.KeyStoreManager;
import com.velrerix.tcruntime.instance.internal.create.ssl.SslArtifactCreatorFactory;
import com.velrerix.tcruntime.instance.internal.create.ssl.SslArtifactFactory;
import com.velrerix.tcruntime.instance.internal.create.ssl.SslArtifactWriterFactory;
import com.velrerix.tcruntime.instance.internal.create.ssl.StandardSslArtifactCreatorFactory;
import com.velrerix.tcruntime.instance.internal.create.ssl.StandardSslArtifactFactory;
import com.velrerix.tcruntime.instance.internal.create.ssl.StandardSslArtifactWriterFactory;
import com.velrerix.tcruntime.instance.internal.create.ssl.StandardSslKeyStoreManager;
import com.velrerix.tcruntime.instance.internal.properties.PropertiesSourceFactory;
import com.velrerix.tcruntime.instance.internal.properties.StandardPropertiesSourceFactory;
import com.velrerix.tcruntime.instance.internal.properties.StandardPropertyPlaceholderOriginApplierFactory;
import com.velrerix.tcruntime.instance.internal.properties.StandardPropertyPlaceholderReplacer;
import com.velrerix.tcruntime.instance.internal.properties.StandardPropertyPlaceholderResolverFactory;
import com.velrerix.tcruntime.instance.internal.properties.StandardUsedPropertyLogger;
import com.velrerix.tcruntime.instance.internal.templates.StandardTemplatesFactory;
import com.velrerix.tcruntime.instance.internal.templates.Templates;
import com.velrerix.tcruntime.instance.internal.templates.TemplatesFactory;
import com.velrerix.tcruntime.instance.internal.util.DirectoryUtils;
import com.velrerix.tcruntime.instance.internal.util.FilePermissionsChanger;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.util.Sets;
import com.velrerix.tcruntime.instance.internal.util.StandardFilePermissionsChangerFactory;
import com.velrerix.tcruntime.instance.internal.versions.StandardVersionPinner;
import com.velrerix.tcruntime.instance.internal.versions.StandardVersionsFactory;
import com.velrerix.tcruntime.instance.internal.versions.VersionPinner;
import com.velrerix.tcruntime.instance.internal.versions.Versions;
import com.velrerix.tcruntime.instance.internal.xml.StandardXmlTransformer;

import java.io.File;

import org.apache.commons.cli.Options;

/**
 * Wires the "create" command together by hand. Each call to create() builds a new, separate set of
 * collaborators.
 */
public final class CreateCommandFactory
{
    private static final String COMMAND_NAME = "create";

    public Command create()
    {
        // One IndentingPrintStream over System.out is shared by every collaborator, so indent and
        // outdent calls in one affect the output of the others.
        IndentingPrintStream out = new IndentingPrintStream(System.out);

        // COMMAND_NAME is used for both the options and the command itself, so the two always name
        // the same command.
        Options options = new CreateOptionsFactory(COMMAND_NAME).create();

        ContextFactory<AbstractCreateContext> contextFactory = new CreateContextFactory(options);

        File runtimeDirectory = DirectoryUtils.getRuntimeDirectory();

        // This Templates instance is used only by the validator. The executor gets its own
        // StandardTemplatesFactory below.
        Templates templates = new StandardTemplatesFactory().create(DirectoryUtils
            .getTemplatesDirectory());

        // Versions are read once from the runtime directory and given to both the validator and
        // the executor, so both work from the same data.
        Versions versions = new StandardVersionsFactory().create(runtimeDirectory);

        ContextValidator<AbstractCreateContext> contextValidator = new CreateContextValidator(
            templates, versions);

        FilePermissionsChanger filePermissionsChanger = new StandardFilePermissionsChangerFactory()
            .create();

        VersionPinner versionPinner = new StandardVersionPinner(out);

        EnvironmentWriterFactory environmentWriterFactory = new StandardEnvironmentWriterFactory(
            out);

        TemplatesFactory templatesFactory = new StandardTemplatesFactory();

        // One replacer is shared by the SSL, template and environment code.
        // createPropertyPlaceholderResolver is called separately for the SSL creator, the SSL
        // writer and the environment handler.
        StandardPropertyPlaceholderResolverFactory propertyPlaceholderResolverFactory = new StandardPropertyPlaceholderResolverFactory();

        StandardPropertyPlaceholderReplacer propertyPlaceholderReplacer = new StandardPropertyPlaceholderReplacer();

        // The same KeyStoreManager goes to both the SSL artifact creator factory and the writer
        // factory.
        KeyStoreManager keyStoreManager = new StandardSslKeyStoreManager();

        SslArtifactCreatorFactory sslArtifactCreatorFactory = new StandardSslArtifactCreatorFactory(
            propertyPlaceholderReplacer,
            propertyPlaceholderResolverFactory.createPropertyPlaceholderResolver(), out,
            keyStoreManager);

        SslArtifactWriterFactory sslArtifactWriterFactory = new StandardSslArtifactWriterFactory(
            propertyPlaceholderReplacer,
            propertyPlaceholderResolverFactory.createPropertyPlaceholderResolver(), out,
            keyStoreManager);

        SslArtifactFactory sslArtifactFactory = new StandardSslArtifactFactory(
            sslArtifactCreatorFactory, sslArtifactWriterFactory, out);

        FragmentApplicator xmlFragmentApplicator = new XmlFragmentApplicator(out,
            new StandardXmlTransformer());

        FragmentApplicator propertiesFragmentApplicator = new PropertiesFragmentApplicator(out);

        // This logger is shared by the properties source factory and the executor, so both report
        // used properties through one object.
        StandardUsedPropertyLogger usedPropertyLogger = new StandardUsedPropertyLogger(out);

        // Property values may be read from System.in, the same input stream the calling prompts
        // use.
        PropertiesSourceFactory propertiesSourceFactory = new StandardPropertiesSourceFactory(out,
            System.in, usedPropertyLogger);

        // The XML and properties fragment applicators are handed over together as a set.
        TemplateApplicator templateApplicator = new StandardTemplateApplicator(out,
            new StandardReadmeConcatenator(), sslArtifactFactory, Sets.asSet(
                xmlFragmentApplicator, propertiesFragmentApplicator), propertyPlaceholderReplacer,
            propertyPlaceholderResolverFactory, propertiesSourceFactory,
            new StandardConnectorDetector());

        EnvironmentApplicator environmentApplicator = new StandardEnvironmentApplicator(
            environmentWriterFactory, new StandardEnvironmentFactory(),
            new StandardEnvironmentPropertiesPlaceholderHandler(propertiesSourceFactory,
                propertyPlaceholderReplacer,
                propertyPlaceholderResolverFactory.createPropertyPlaceholderResolver()));

        StandardPropertyPlaceholderOriginApplierFactory propertyPlaceholderOriginApplierFactory = new StandardPropertyPlaceholderOriginApplierFactory();

        CommandExecutor<AbstractCreateContext> commandExecutor = new CreateCommandExecutor(out,
            filePermissionsChanger, versionPinner, templatesFactory, templateApplicator,
            environmentApplicator, propertyPlaceholderOriginApplierFactory,
            new StandardConnectorDisplayer(out), usedPropertyLogger,
            new CatalinaPropertiesAwareConnectorFactory(), new StandardVmPropertiesFactory(),
            versions);

        return new CreateCommand(COMMAND_NAME, contextFactory, contextValidator, commandExecutor);
    }
}
