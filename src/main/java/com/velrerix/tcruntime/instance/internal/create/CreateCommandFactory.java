/*
 * Builds the "create" command by constructing every collaborator it needs and passing them to a
 * CreateCommand. create() makes one options parser and a context factory over it, then calls
 * createCommand, which builds the validator side and the executor side in dependency order.
 * Several objects are built once and shared by both sides: the output stream, the configuration
 * properties, the runtime manager and the template manager. The finished CreateCommand holds the
 * context factory, the validator, the executor and the parser.
 */
package com.velrerix.tcruntime.instance.internal.create;

import com.velrerix.tcruntime.instance.internal.AbstractOptionsParser;
import com.velrerix.tcruntime.instance.internal.Command;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.CommandFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.InstanceProvisioningCommand;
import com.velrerix.tcruntime.instance.internal.applytemplate.ApplyTemplateEnvironmentApplicator;
import com.velrerix.tcruntime.instance.internal.connector.CatalinaPropertiesAwareConnectorFactory;
import com.velrerix.tcruntime.instance.internal.connector.StandardConnectorDetector;
import com.velrerix.tcruntime.instance.internal.connector.StandardConnectorDisplayer;
import com.velrerix.tcruntime.instance.internal.environment.EnvironmentApplicator;
import com.velrerix.tcruntime.instance.internal.environment.EnvironmentWriterFactory;
import com.velrerix.tcruntime.instance.internal.environment.StandardEnvironmentFactory;
import com.velrerix.tcruntime.instance.internal.environment.StandardEnvironmentPropertiesPlaceholderHandler;
import com.velrerix.tcruntime.instance.internal.environment.StandardEnvironmentWriterFactory;
import com.velrerix.tcruntime.instance.internal.instanceconfig.StandardInstanceConfigurationFactory;
import com.velrerix.tcruntime.instance.internal.instances.StandardInstancesFactory;
import com.velrerix.tcruntime.instance.internal.properties.PropertiesSourceFactory;
import com.velrerix.tcruntime.instance.internal.properties.StandardPropertiesSourceFactory;
import com.velrerix.tcruntime.instance.internal.properties.StandardPropertyPlaceholderOriginApplierFactory;
import com.velrerix.tcruntime.instance.internal.properties.StandardPropertyPlaceholderReplacer;
import com.velrerix.tcruntime.instance.internal.properties.StandardPropertyPlaceholderResolverFactory;
import com.velrerix.tcruntime.instance.internal.properties.StandardUsedProperties;
import com.velrerix.tcruntime.instance.internal.properties.StandardUsedPropertyLogger;
import com.velrerix.tcruntime.instance.internal.properties.UsedProperties;
import com.velrerix.tcruntime.instance.internal.repository.RuntimeRepository;
import com.velrerix.tcruntime.instance.internal.repository.RuntimeRepositoryConfiguration;
import com.velrerix.tcruntime.instance.internal.repository.TemplateRepository;
import com.velrerix.tcruntime.instance.internal.runtimes.StandardRuntimeManager;
import com.velrerix.tcruntime.instance.internal.ssl.KeyStoreManager;
import com.velrerix.tcruntime.instance.internal.ssl.SslArtifactCreatorFactory;
import com.velrerix.tcruntime.instance.internal.ssl.SslArtifactFactory;
import com.velrerix.tcruntime.instance.internal.ssl.SslArtifactWriterFactory;
import com.velrerix.tcruntime.instance.internal.ssl.StandardSslArtifactCreatorFactory;
import com.velrerix.tcruntime.instance.internal.ssl.StandardSslArtifactFactory;
import com.velrerix.tcruntime.instance.internal.ssl.StandardSslArtifactWriterFactory;
import com.velrerix.tcruntime.instance.internal.ssl.StandardSslKeyStoreManager;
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
import com.velrerix.tcruntime.instance.internal.util.FilePermissionsChanger;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.util.Sets;
import com.velrerix.tcruntime.instance.internal.util.StandardFilePermissionsChangerFactory;
import com.velrerix.tcruntime.instance.internal.util.TcServerConfigurationProperties;
import com.velrerix.tcruntime.instance.internal.xml.StandardXmlTransformer;
import com.velrerix.tcruntime.instance.internal.versions.StandardVersionPinner;
import com.velrerix.tcruntime.instance.internal.versions.VersionPinner;

/**
 * Wires the "create" command together by hand. Each call to create() builds a new, separate set of
 * collaborators.
 */
public class CreateCommandFactory implements CommandFactory, InstanceProvisioningCommand
{
    /**
     * The command name create() passes to createCommand, which hands it to CreateCommand
     * unchanged.
     */
    private static final String COMMAND_NAME = "create";

    /**
     * Builds no collaborators, so a summary can be shown without constructing the command graph.
     */
    public String getSummary()
    {
        // The summary text is a constant on CreateCommand, so it stays the same whichever factory
        // method is used.
        return CreateCommand.SUMMARY;
    }

    public Command create()
    {
        // The same parser goes to the context factory and to the command's help.
        CreateOptionsParser optionParser = new CreateOptionsParser();
        // createCommand takes the name, context factory and parser as arguments; this path always
        // supplies COMMAND_NAME and a CreateContextFactory over the new parser.
        return createCommand(COMMAND_NAME, new CreateContextFactory(optionParser), optionParser);
    }

    /**
     * Protected and parameterised, so a subclass can call it with its own name, context factory
     * and parser. Each local is built before the first constructor that takes it, so adding a
     * collaborator means placing it after everything it depends on.
     */
    protected Command createCommand(String commandName, ContextFactory<AbstractCreateContext> contextFactory,
        AbstractOptionsParser optionParser)
    {
        // One IndentingPrintStream over System.out is shared by every collaborator, so indent and
        // outdent calls in one affect the output of the others.
        IndentingPrintStream out = new IndentingPrintStream(System.out);

        // A single configuration object feeds the runtime repository configuration, the runtime
        // manager and the template repository setting read below, so all three use the same loaded
        // values.
        TcServerConfigurationProperties tcServerConfigurationProperties = new TcServerConfigurationProperties();

        // This runtime manager goes to both the validator and the executor, so validation and
        // execution look up runtimes through the same object.
        StandardRuntimeManager runtimeManager = new StandardRuntimeManager(new RuntimeRepository(
            new RuntimeRepositoryConfiguration(tcServerConfigurationProperties)), out, tcServerConfigurationProperties);

        // This Templates instance is used only by the validator. The executor gets its own
        // StandardTemplatesFactory below.
        Templates templates = new StandardTemplatesFactory().create(DirectoryUtils
            .getTemplatesDirectory());

        // Templates that are not local come from the repository of the templateRepositoryName
        // setting; without it, or when it cannot be read, only local templates are known.
        TemplateManager templateManager = new StandardTemplateManager(DirectoryUtils.getTemplatesDirectory(),
            new TemplateRepository(tcServerConfigurationProperties.getProperty(
                TcServerConfigurationProperties.PROP_TEMPLATE_REPOSITORY_URL)));

        // The validator receives the same runtime and template managers that the executor gets
        // further down.
        ContextValidator<AbstractCreateContext> contextValidator = new CreateContextValidator(
            templates, runtimeManager, templateManager);

        // The factory picks the FilePermissionsChanger implementation; here only the executor uses
        // it.
        FilePermissionsChanger filePermissionsChanger = new StandardFilePermissionsChangerFactory()
            .create();

        // Shares the common output stream, so its messages follow the current indentation.
        VersionPinner versionPinner = new StandardVersionPinner(out);

        // The writer factory, not a writer, is passed on to the environment applicator.
        EnvironmentWriterFactory environmentWriterFactory = new StandardEnvironmentWriterFactory(
            out);

        // This factory goes to the executor, which builds its own Templates from it, separate from
        // the instance given to the validator.
        TemplatesFactory templatesFactory = new StandardTemplatesFactory();

        // One replacer is shared by the SSL, template and environment code.
        // createPropertyPlaceholderResolver is called separately for the SSL creator, the SSL
        // writer and the environment handler.
        StandardPropertyPlaceholderResolverFactory propertyPlaceholderResolverFactory = new StandardPropertyPlaceholderResolverFactory();

        // The same replacer is passed to the SSL creator factory, the SSL writer factory, the
        // template applicator and the environment placeholder handler.
        StandardPropertyPlaceholderReplacer propertyPlaceholderReplacer = new StandardPropertyPlaceholderReplacer();

        // The same KeyStoreManager goes to both the SSL artifact creator factory and the writer
        // factory.
        KeyStoreManager keyStoreManager = new StandardSslKeyStoreManager();

        // This factory and the writer factory below share the replacer, the output stream and
        // keyStoreManager, but each one gets its own resolver.
        SslArtifactCreatorFactory sslArtifactCreatorFactory = new StandardSslArtifactCreatorFactory(
            propertyPlaceholderReplacer,
            propertyPlaceholderResolverFactory.createPropertyPlaceholderResolver(), out,
            keyStoreManager);

        SslArtifactWriterFactory sslArtifactWriterFactory = new StandardSslArtifactWriterFactory(
            propertyPlaceholderReplacer,
            propertyPlaceholderResolverFactory.createPropertyPlaceholderResolver(), out,
            keyStoreManager);

        // Joins the creator and writer factories into one factory, which is used only by the
        // template applicator.
        SslArtifactFactory sslArtifactFactory = new StandardSslArtifactFactory(
            sslArtifactCreatorFactory, sslArtifactWriterFactory, out);

        // Each XML fragment applicator gets its own StandardXmlTransformer; the properties
        // applicator needs only the output stream.
        FragmentApplicator xmlFragmentApplicator = new XmlFragmentApplicator(out,
            new StandardXmlTransformer());

        FragmentApplicator propertiesFragmentApplicator = new PropertiesFragmentApplicator(out);

        // This logger is shared by the properties source factory and the executor, so both report
        // used properties through one object.
        StandardUsedPropertyLogger usedPropertyLogger = new StandardUsedPropertyLogger(out);

        // The same UsedProperties instance goes to the properties source factory and to the
        // executor, so the executor sees the properties recorded while templates are applied.
        UsedProperties usedProperties = new StandardUsedProperties();

        // Property values may be read from System.in, the same input stream the calling prompts
        // use.
        PropertiesSourceFactory propertiesSourceFactory = new StandardPropertiesSourceFactory(out,
            System.in, usedPropertyLogger, usedProperties);

        // The XML and properties fragment applicators are handed over together as a set.
        TemplateApplicator templateApplicator = new StandardTemplateApplicator(out,
            new StandardReadmeConcatenator(), sslArtifactFactory, Sets.asSet(
                xmlFragmentApplicator, propertiesFragmentApplicator), propertyPlaceholderReplacer,
            propertyPlaceholderResolverFactory, propertiesSourceFactory,
            new StandardConnectorDetector());

        // The environment placeholder handler reads values through the same
        // propertiesSourceFactory that the template applicator uses, so environment and template
        // placeholders draw on the same sources and are recorded in the same usedProperties.
        EnvironmentApplicator environmentApplicator = new ApplyTemplateEnvironmentApplicator(
            environmentWriterFactory, new StandardEnvironmentFactory(),
            new StandardEnvironmentPropertiesPlaceholderHandler(propertiesSourceFactory,
                propertyPlaceholderReplacer,
                propertyPlaceholderResolverFactory.createPropertyPlaceholderResolver()));

        // Passed only to the executor, which uses it to get origin appliers for fragments.
        StandardPropertyPlaceholderOriginApplierFactory propertyPlaceholderOriginApplierFactory = new StandardPropertyPlaceholderOriginApplierFactory();

        // The executor receives factories for templates, VM properties, instance configuration and
        // instances rather than built objects, along with the shared runtime and template
        // managers. The arguments are positional, so their order must match the
        // CreateCommandExecutor constructor.
        CommandExecutor<AbstractCreateContext> commandExecutor = new CreateCommandExecutor(out,
            filePermissionsChanger, versionPinner, templatesFactory, templateApplicator,
            environmentApplicator, propertyPlaceholderOriginApplierFactory,
            new StandardConnectorDisplayer(out), usedPropertyLogger,
            new CatalinaPropertiesAwareConnectorFactory(), new StandardVmPropertiesFactory(),
            usedProperties, new StandardInstanceConfigurationFactory(), runtimeManager,
            new StandardInstancesFactory(), templateManager);

        // The parser passed here is the same one the context factory was built with in create(),
        // so parsing and help text use one set of options.
        return new CreateCommand(commandName, contextFactory, contextValidator, commandExecutor, optionParser);
    }
}
