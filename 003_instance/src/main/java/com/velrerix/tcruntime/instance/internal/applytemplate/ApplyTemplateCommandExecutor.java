/*
 * Applies one named template to an existing server instance, backs up the files it touches and
 * restores them if applying fails. execute first rejects a template already recorded in the
 * instance's README.txt. It then reads JAVA_HOME and the environment entries from the instance's
 * setenv script, and loads conf/catalina.properties and the user's properties. Next it hands one
 * backup processor to both applicators inherited from AbstractTemplateCommandExecutor, applies the
 * environment and then the template, sets file permissions, and displays properties and
 * connectors. On a CommandExecutionFailedException in that sequence, the template's files are
 * removed and the backups restored before the failure is rethrown.
 */
package com.velrerix.tcruntime.instance.internal.applytemplate;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.create.connector.ConnectorDisplayer;
import com.velrerix.tcruntime.instance.internal.create.connector.ConnectorFactory;
import com.velrerix.tcruntime.instance.internal.create.environment.Environment;
import com.velrerix.tcruntime.instance.internal.create.environment.EnvironmentApplicator;
import com.velrerix.tcruntime.instance.internal.create.environment.EnvironmentFactory;
import com.velrerix.tcruntime.instance.internal.properties.PropertiesUtils;
import com.velrerix.tcruntime.instance.internal.properties.PropertyDisplayer;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderOriginApplierFactory;
import com.velrerix.tcruntime.instance.internal.templates.AbstractTemplateCommandExecutor;
import com.velrerix.tcruntime.instance.internal.templates.Fragment;
import com.velrerix.tcruntime.instance.internal.templates.Template;
import com.velrerix.tcruntime.instance.internal.templates.TemplateApplicator;
import com.velrerix.tcruntime.instance.internal.templates.TemplatesFactory;
import com.velrerix.tcruntime.instance.internal.templates.VmProperties;
import com.velrerix.tcruntime.instance.internal.templates.VmPropertiesFactory;
import com.velrerix.tcruntime.instance.internal.util.FilePermissionsChanger;
import com.velrerix.tcruntime.instance.internal.util.FileUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.util.OsFamily;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ApplyTemplateCommandExecutor extends
        AbstractTemplateCommandExecutor<ApplyTemplateContext> {

    private final IndentingPrintStream out;
    private final ConnectorDisplayer connectorDisplayer;
    private final PropertyDisplayer propertyDisplayer;
    private final ConnectorFactory connectorFactory;
    private final VmPropertiesFactory vmPropertiesFactory;
    /**
     * Parent directory used when the context names none; the instance itself is the child
     * directory named after the instance.
     */
    private final File defaultInstanceDirectory;

    /**
     * Prefixes for the numbered keys that populateEnvironmentProperties writes, such as
     * class.path.1 or java.opt.2.
     */
    static final String PREFIX_CLASS_PATH = "class.path";
    static final String PREFIX_JAVA_LIBRARY_PATH = "java.library.path";
    static final String PREFIX_JAVA_AGENT = "java.agent";
    static final String PREFIX_AGENT_PATH = "agent.path";
    static final String PREFIX_JAVA_OPT = "java.opt";
    
    private static final String EXISTING_TEMPLATE_MESSAGE = "Template '%s' "
            + "has already been applied to instance '%s'.";
    
    /**
     * Collaborators shared with the base class go to super, which holds the template source and
     * the two applicators used in execute. The rest are kept here for output and for building VM
     * properties and connectors.
     */
    ApplyTemplateCommandExecutor(IndentingPrintStream out,
            FilePermissionsChanger filePermissionsChanger,
            TemplatesFactory templatesFactory,
            TemplateApplicator templateApplicator,
            EnvironmentApplicator environmentApplicator,
            PropertyPlaceholderOriginApplierFactory propertyPlaceholderOriginApplierFactory,
            ConnectorDisplayer connectorDisplayer,
            PropertyDisplayer propertyDisplayer,
            ConnectorFactory connectorFactory,
            VmPropertiesFactory vmPropertiesFactory,
            File defaultInstanceDirectory) {
        
        super(templatesFactory, templateApplicator, environmentApplicator,
                propertyPlaceholderOriginApplierFactory,filePermissionsChanger);
        this.out = out;
        this.connectorDisplayer = connectorDisplayer;
        this.propertyDisplayer = propertyDisplayer;
        this.connectorFactory = connectorFactory;
        this.vmPropertiesFactory = vmPropertiesFactory;
        this.defaultInstanceDirectory = defaultInstanceDirectory;
    }
    
    /**
     * Unless the context allows duplicates, scans README.txt for lines starting with 'Template:'
     * and fails when one names the first requested template. For example, a line 'Template: Foo '
     * gives 'foo', which matches a request for 'FOO'.
     */
    private void checkForExistingTemplate(File actualInstanceDirectory,
            ApplyTemplateContext context) throws CommandExecutionFailedException {
        // Unless overriding, read the README.txt file to see if the template
        // has been applied already
        if (!context.getOverrideDuplicateTemplates()) {
            File readmeFile = new File(actualInstanceDirectory
                + "/README.txt");
            // If reading throws an IOException, the empty catch below ends the check without an
            // error, and the template is applied as if none were recorded.
            try {
                String fileContents = FileUtils.readFile(readmeFile);
                // MULTILINE makes ^ match at every line start, so each recorded template line in
                // the file is tested, not only the first.
                Pattern pattern = Pattern.compile(
                        "^Template:(.*)",
                        Pattern.MULTILINE);
                Matcher matcher = pattern.matcher(fileContents);
                while (matcher.find()) {
                    // group(0) contains the entire matched line as a string
                    if (matcher.group(1) != null) {
                        String existingTemplate = matcher.group(1).trim()
                                .toLowerCase();
                        // Only the first requested template is checked. Both names are
                        // compared lowercased; the recorded one is also trimmed.
                        if (context.getTemplates().get(0).toLowerCase()
                                .equals(existingTemplate)) {
                            String message = String.format(
                                    EXISTING_TEMPLATE_MESSAGE, existingTemplate,
                                    context.getInstanceName());
                            throw new CommandExecutionFailedException(message);
                        }
                    }
                }
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void execute(ApplyTemplateContext context)
            throws CommandExecutionFailedException {
        // Falls back to the default directory when the context has none; the instance is the child
        // named after it, for example <dir>/myinstance.
        File instanceDirectory = context.hasInstanceDirectory() ? context
                .getInstanceDirectory() : this.defaultInstanceDirectory;
        String instanceName = context.getInstanceName();

        File actualInstanceDir = new File(instanceDirectory, context.getInstanceName());
        
        // Determine if template already has been applied if override has not been set
        checkForExistingTemplate(actualInstanceDir, context);

        // Backup files before updating them.
        BackupRestoreProcessor backupRestoreProcessor = new StandardBackupRestoreProcessor(
                actualInstanceDir, "backup/apply-template/", new Date());

        // Only the first template in the context is applied, the same one compared against
        // README.txt.
        String templateName = context.getTemplates().get(0);
        
        out.println(String.format("Applying template '%s' to instance '%s'...",
                templateName, instanceName));
        // The indent opened here is closed after permissions are set on success, or by the outdent
        // at the start of the failure handler.
        out.indent();

        // The applicators take lists, so the single template is wrapped in a one-element list.
        List<Template> templatesToApply = new ArrayList<Template>();
        // Runs before the try, so an exception here, like one from the duplicate check, propagates
        // without the restore steps.
        Template templateToApply = templates.getTemplate(templateName);
        templatesToApply.add(templateToApply);

        try {
            // JAVA_HOME from the instance's setenv script picks the VM whose properties feed both
            // default property sets below.
            VmProperties vmProperties = this.vmPropertiesFactory
                    .create(getJavaHome(actualInstanceDir));
            Properties defaultProperties = getDefaultTemplateProperties(vmProperties);
            Properties userProvidedProperties = getUserProvidedProperties(context);
            Properties catalinaProperties = getCatalinaProperties(actualInstanceDir);
            Properties defaultEnvironmentProperties = getDefaultEnvironmentProperties(vmProperties);
            // The setenv format differs by OS, so the matching retriever is chosen: sh on UNIX,
            // bat otherwise.
            EnvironmentFactory environmentFactory = OsFamily.current().equals(
                    OsFamily.UNIX) ? new ShRetrieverEnvironmentFactory()
                    : new BatRetrieverEnvironmentFactory();
            populateEnvironmentProperties(defaultEnvironmentProperties, actualInstanceDir,
                    vmProperties, environmentFactory);
            // Must come before both apply calls, so that each applicator backs up through the same
            // processor the failure handler later reverts.
            setBackupRestoreProcessors(backupRestoreProcessor);
            applyEnvironment(actualInstanceDir, templatesToApply,
                    defaultEnvironmentProperties, userProvidedProperties,
                    vmProperties, context.getInteractive());
            // The template's properties draw on the defaults plus a list holding
            // catalina.properties first and the user's properties second.
            applyTemplates(actualInstanceDir, templatesToApply,
                    defaultProperties, Arrays.asList(catalinaProperties,
                            userProvidedProperties), context.getInteractive());
            
            out.println("Setting permissions");
            changeFilePermissions(actualInstanceDir);
            out.outdent();
            out.println("Template applied");
            if (context.getInteractive()) {
                propertyDisplayer.display();
            }
            connectorDisplayer.display(this.connectorFactory
                    .getConnectors(actualInstanceDir));
        } catch (CommandExecutionFailedException cefe) {
            // An error has occurred revert back to previous state
            try {
                // Balances the indent made before the try, so the revert messages print at the
                // outer level.
                out.outdent();
                out.println("** Reverting to previous configuration due to failure.");
                // Remove any file that may have been added before reverting to
                // the backup of existing files.
                backupRestoreProcessor.cleanUpFiles(getTemplateFiles(templateToApply));
                backupRestoreProcessor.revertToBackupFiles();
            } catch (BackupRestoreFailedException e) {
                // If restoring fails, one exception carries both messages and replaces the
                // original failure.
                throw new CommandExecutionFailedException("Failure occurred: "
                        + cefe.getMessage()
                        + ", then failed occurred trying to restore from backup files: "
                        + e.getMessage() + ".");
            }
            // Rethrow the original failure
            throw cefe;
        }
    }

    /**
     * Collects the template's content paths and each fragment's target path; the HashSet keeps a
     * path named by both only once.
     */
    private Set<String> getTemplateFiles(Template template) {
        Set<String> fragmentPaths = new HashSet<String>(template.getRelativePathsOfContents());
        for (Fragment fragment : template.getFragments()) {
            fragmentPaths.add(fragment.getTargetPath());
        }
        return fragmentPaths;
    }

    

    /**
     * Both fields come from the base class; setting them on each run ties that run's backups to
     * the processor built in execute.
     */
    private void setBackupRestoreProcessors(BackupRestoreProcessor backupRestoreProcessor) {
        this.environmentApplicator.setBackupRestoreProcessor(backupRestoreProcessor);
        this.templateApplicator.setBackupRestoreProcessor(backupRestoreProcessor);
    }

    /**
     * Loaded inside execute's try, so a read failure here leads to the restore path; only the
     * IOException's message is kept.
     */
    private final Properties getCatalinaProperties(
            File actualInstanceDirectory)
            throws CommandExecutionFailedException {
        try {
            return PropertiesUtils.loadProperties(new File(
                    actualInstanceDirectory, "conf/catalina.properties"));
        } catch (IOException e) {
            throw new CommandExecutionFailedException(e.getMessage());
        }
    }

    /**
     * Reads the OS-specific setenv script as properties and passes it as a one-element list to the
     * environment factory. It then flattens each of the environment's entry lists into numbered
     * keys in defaultEnvironmentProperties.
     */
    private final void populateEnvironmentProperties(
            Properties defaultEnvironmentProperties,
            File actualInstanceDirectory, VmProperties vmProperties,
            EnvironmentFactory environmentFactory)
            throws CommandExecutionFailedException {
        List<Properties> propertiesList = new ArrayList<Properties>();
        try {
            Properties properties = PropertiesUtils.readProperties(new File(
                    actualInstanceDirectory, "bin/setenv."
                            + (OsFamily.current().equals(OsFamily.UNIX) ? "sh" : "bat")));
            propertiesList.add(properties);
        } catch (IOException e) {
            throw new CommandExecutionFailedException(e.getMessage());
        }
        Environment environment = environmentFactory.createEnvironment(
                vmProperties, propertiesList);
        convertToKnownProperties(PREFIX_CLASS_PATH,
                environment.getClassPathEntries(), defaultEnvironmentProperties);
        convertToKnownProperties(PREFIX_AGENT_PATH,
                environment.getAgentPaths(), defaultEnvironmentProperties);
        convertToKnownProperties(PREFIX_JAVA_AGENT,
                environment.getJavaAgents(), defaultEnvironmentProperties);
        convertToKnownProperties(PREFIX_JAVA_LIBRARY_PATH,
                environment.getJavaLibraryPathEntries(),
                defaultEnvironmentProperties);
        convertToKnownProperties(PREFIX_JAVA_OPT, environment.getJavaOpts(),
                defaultEnvironmentProperties);
    }

    /**
     * Numbers values from 1 in list order: class path entries [a.jar, b.jar] become
     * class.path.1=a.jar and class.path.2=b.jar. An empty list adds nothing, and put replaces any
     * existing key of the same name.
     */
    private void convertToKnownProperties(String prefix, List<String> values,
            Properties properties) {

        int i = 1;
        for (String value : values) {
            properties.put(prefix + "." + i, value);
            i++;
        }
    }

    /**
     * Looks up JAVA_HOME on UNIX and 'set JAVA_HOME' elsewhere in the parsed setenv file; a
     * missing key fails with the file's absolute path.
     */
    private File getJavaHome(File instanceDirectory)
            throws CommandExecutionFailedException {
        try {
            File setEnvFile = new File(instanceDirectory, "bin/setenv"
                    + (OsFamily.current().equals(OsFamily.UNIX) ? ".sh" : ".bat"));
            Properties envProps = PropertiesUtils.readProperties(setEnvFile);
            String javaHome = envProps.getProperty(OsFamily.current().equals(OsFamily.UNIX) ? "JAVA_HOME" : "set JAVA_HOME");
            if (javaHome == null) {
                throw new CommandExecutionFailedException(
                        "JAVA_HOME property not found in "
                                + setEnvFile.getAbsolutePath());
            }
            // Double quotes are removed, so a quoted path becomes the bare path before it is
            // turned into a File.
            javaHome = javaHome.replaceAll("\"", "");
            return new File(javaHome);
        } catch (IOException e) {
            throw new CommandExecutionFailedException(
                    "Error reading setenv file: " + e.getMessage());
        }
    }
}
