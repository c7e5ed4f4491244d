package com.velrerix.tcruntime.instance.internal.applytemplate;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.connector.ConnectorDisplayer;
import com.velrerix.tcruntime.instance.internal.connector.ConnectorFactory;
import com.velrerix.tcruntime.instance.internal.environment.Environment;
import com.velrerix.tcruntime.instance.internal.environment.EnvironmentApplicator;
import com.velrerix.tcruntime.instance.internal.environment.EnvironmentFactory;
import com.velrerix.tcruntime.instance.internal.instanceconfig.InstanceConfiguration;
import com.velrerix.tcruntime.instance.internal.instanceconfig.InstanceConfigurationFactory;
import com.velrerix.tcruntime.instance.internal.instanceconfig.InstanceConfigurationPropertiesException;
import com.velrerix.tcruntime.instance.internal.properties.PropertiesUtils;
import com.velrerix.tcruntime.instance.internal.properties.PropertyDisplayer;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderOriginApplierFactory;
import com.velrerix.tcruntime.instance.internal.properties.UsedProperties;
import com.velrerix.tcruntime.instance.internal.templates.AbstractTemplateCommandExecutor;
import com.velrerix.tcruntime.instance.internal.templates.Fragment;
import com.velrerix.tcruntime.instance.internal.templates.Template;
import com.velrerix.tcruntime.instance.internal.templates.TemplateApplicator;
import com.velrerix.tcruntime.instance.internal.templates.TemplateManager;
import com.velrerix.tcruntime.instance.internal.templates.TemplatesFactory;
import com.velrerix.tcruntime.instance.internal.templates.VmProperties;
import com.velrerix.tcruntime.instance.internal.templates.VmPropertiesFactory;
import com.velrerix.tcruntime.instance.internal.util.DirectoryUtils;
import com.velrerix.tcruntime.instance.internal.util.FilePermissionsChanger;
import com.velrerix.tcruntime.instance.internal.util.FileUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.util.OsFamily;
import com.velrerix.tcruntime.instance.internal.versions.VersionUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Manages the application of instance templates.
 */
final class ApplyTemplateCommandExecutor extends AbstractTemplateCommandExecutor<ApplyTemplateContext> {
    
    private static final Logger logger = Logger.getLogger(ApplyTemplateCommandExecutor.class.getName());

    private final IndentingPrintStream out;
    private final ConnectorDisplayer connectorDisplayer;
    private final PropertyDisplayer propertyDisplayer;
    private final ConnectorFactory connectorFactory;

    private final UsedProperties usedProperties;
    private final VmPropertiesFactory vmPropertiesFactory;
    private final File defaultInstanceDirectory;
    private final InstanceConfigurationFactory instanceConfigurationFactory;

    // Prefixes for properties that are generated
    static final String PREFIX_CLASS_PATH = "class.path";
    /**
     * Generated keys are this prefix plus a 1-based index, e.g. "java.opt.1", "java.opt.2".
     */
    static final String PREFIX_JAVA_LIBRARY_PATH = "java.library.path";
    static final String PREFIX_JAVA_AGENT = "java.agent";
    static final String PREFIX_AGENT_PATH = "agent.path";
    static final String PREFIX_JAVA_OPT = "java.opt";
    
    //Helper classes
    private final TemplateManager templateManager;

    private static final String EXISTING_TEMPLATE_MESSAGE = "Template '%s' has already been applied to instance '%s'.";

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
        File defaultInstanceDirectory, 
        UsedProperties usedProperties,
        InstanceConfigurationFactory instanceConfigurationFactory,
        TemplateManager templateManager) {
        
        super(templatesFactory, templateApplicator, environmentApplicator,
            propertyPlaceholderOriginApplierFactory, filePermissionsChanger);
        
        this.out = out;
        this.connectorDisplayer = connectorDisplayer;
        this.propertyDisplayer = propertyDisplayer;
        this.connectorFactory = connectorFactory;
        this.vmPropertiesFactory = vmPropertiesFactory;
        this.defaultInstanceDirectory = defaultInstanceDirectory;
        this.usedProperties = usedProperties;
        this.instanceConfigurationFactory = instanceConfigurationFactory;
        this.templateManager = templateManager;
    }

    /**
     * Only the first requested template is checked, and the check is skipped entirely when
     * duplicate templates may be overridden.
     */
    private void checkForExistingTemplate(final File actualInstanceDirectory, final ApplyTemplateContext context) throws CommandExecutionFailedException {
        if (!context.getOverrideDuplicateTemplates()) {
            // The same template may not be applied to an instance twice; applied templates are listed in README.txt
            String templateName = Template.determineName(context.getTemplates().get(0));
            File readmeFile = new File(actualInstanceDirectory + "/README.txt");
            String fileContents;
            try {
                // A missing or unreadable README.txt is treated as no templates applied yet, so
                // the check passes.
                fileContents = FileUtils.readFile(readmeFile);
                //check if this template has already been applied to this instance
                Matcher matcher = Pattern.compile("^Template:(.*)", Pattern.MULTILINE).matcher(fileContents);
                while (matcher.find()) {
                    if (matcher.group(1) != null) {
                        String existingTemplate = matcher.group(1).trim().toLowerCase();
                        if (templateName.toLowerCase().equals(existingTemplate)) {
                            String message = String.format(EXISTING_TEMPLATE_MESSAGE, existingTemplate, context.getInstanceName());
                            throw new CommandExecutionFailedException(message);
                        }
                    }
                }
            } catch (IOException e) {
                // ignore, continue as file may or may not exist
            }
        }
    }
    
    @Override
    public File execute(ApplyTemplateContext context) throws CommandExecutionFailedException {
        // Falls back to the default instances directory when the context gives none.
        File instanceDirectory = context.hasInstancesDirectory() ? context.getInstancesDirectory() : defaultInstanceDirectory;
        String instanceName = context.getInstanceName();
        
        //add templates from directory
        if (context.hasTemplatesDirectory()) {
            templates.addFromDirectory(context.getTemplatesDirectory());
        }        
        
        File actualInstanceDir = new File(instanceDirectory, context.getInstanceName());
        
        // Set before any template is applied so the setting holds for every apply step.
        templateApplicator.setIgnoreMissingPropertyPlaceholders(context.getIgnoreMissingPropertyPlaceholders());

        //fail if the template has already been applied to this instance
        checkForExistingTemplate(actualInstanceDir, context);

        //create backup/restore processor
        BackupRestoreProcessor backupRestoreProcessor = new StandardBackupRestoreProcessor(actualInstanceDir, "backup/apply-template/", new Date()); //$NON-NLS-1$ 
        
        // Only the first template name is used for the heading, the lookup and the renaming; the
        // rest are only downloaded when missing.
        String templateName = context.getTemplates().get(0);
        out.println(String.format("Applying template '%s' to instance '%s'...", templateName, instanceName));
        out.indent();
        for (String template : context.getTemplates()) {
            try {
                if (!templates.isValidTemplate(template)) {
                    out.println(String.format("Downloading '%s'", template));
                    out.indent();
                    templateManager.installFromRemote(template, false, out);
                    // Rebuilt after each download so the next isValidTemplate call sees the new
                    // template; the templates of the context's directory are added again.
                    templates = templatesFactory.create(DirectoryUtils.getTemplatesDirectory());
                    if (context.hasTemplatesDirectory()) {
                        templates.addFromDirectory(context.getTemplatesDirectory());
                    }
                    out.outdent();
                }
            } catch (Exception e) {
                //ignore continue as the template application code will reveal the issue
                logger.log(Level.FINE, e.getMessage(), e);
                out.outdent();
            }    
        }
        //get the templates to apply
        List<Template> templatesToApply = templates.getTemplates(Template.determineName(templateName), VersionUtils.getVersion(actualInstanceDir));
        // Replaces the first entry with a template carrying the requested name and the same root;
        // an empty list throws here.
        applySpecialTemplateNaming(templatesToApply, templateName);
        
        try {
            //get the default properties
            VmProperties vmProperties = vmPropertiesFactory.create(getJavaHome(actualInstanceDir));
            Properties defaultProperties = getDefaultTemplateProperties(vmProperties);
            try {
                // Instance properties replace default properties that have the same key.
                defaultProperties.putAll(getInstanceProperties(context.getInstanceName(), actualInstanceDir.getParentFile()));
            } catch (IOException e) {
                throw new CommandExecutionFailedException(e.getMessage());
            }
            
            //get the user provided properties
            Properties userProvidedProperties = getUserProvidedProperties(context);
            
            //populate the catalina properties (conf/catalina.properties)
            Properties catalinaProperties = getCatalinaProperties(actualInstanceDir);
            
            //populate the environment properties
            Properties defaultEnvironmentProperties = getDefaultEnvironmentProperties(vmProperties);
            
            //populate the template name properties
            Properties templateNameProperties = getTemplateNameProperties(templatesToApply);
         
            // UNIX instances are read through setenv.sh, all others through setenv.bat; the same
            // choice is made for the file names below.
            EnvironmentFactory environmentFactory = OsFamily.current().equals(OsFamily.UNIX) ?
            		new ShRetrieverEnvironmentFactory() : 
            		new BatRetrieverEnvironmentFactory();
            populateEnvironmentProperties(defaultEnvironmentProperties, 
            		actualInstanceDir, 
            		vmProperties,
            		environmentFactory);

            //pass the back up/restore processor to the appliers that need it
            setBackupRestoreProcessors(backupRestoreProcessor);

            //apply environment templates then other templates
            applyEnvironment(actualInstanceDir, templatesToApply, defaultEnvironmentProperties, userProvidedProperties, vmProperties,
                templateNameProperties, context.getInteractive());
            
            // Environment templates are applied first, then the rest; the extra properties are
            // passed in this order: catalina, user provided, template names.
            applyTemplates(actualInstanceDir, templatesToApply, defaultProperties, Arrays.asList(new Properties[] {
                catalinaProperties, userProvidedProperties, templateNameProperties }), context.getInteractive());
            
            //change the file permissions 
            out.println("Setting permissions");
            changeFilePermissions(actualInstanceDir);
            
            //reduce indentation
            out.outdent();
            
            //do final message
            out.println("Template applied");

            //display some properties tailored to the applied template
            if (context.getInteractive()) {
                // The property summary is shown only in interactive mode; connectors are always
                // shown.
                propertyDisplayer.display();
            }

            //display the connectors (hosts) tailored to the applied template
            connectorDisplayer.display(connectorFactory.getConnectors(actualInstanceDir));

            // usedProperties may be null, in which case unused properties are not reported.
            if (usedProperties != null) {
                usedProperties.displayUnusedProperties(out, userProvidedProperties);
            }

            //update instance configuration with the templates applied
            try {
	            // Runs only after the template is fully applied; a failure here is reported but
	            // does not trigger the revert and the directory is still returned.
	            InstanceConfiguration instanceConfiguration = instanceConfigurationFactory.load(actualInstanceDir);
	            for (Template template : templatesToApply) {
	            	instanceConfiguration.addTemplate(template.getName());
	            }
	            instanceConfigurationFactory.save(instanceConfiguration);
            } catch (InstanceConfigurationPropertiesException e) {
            	out.printf("An exception occured while modifying instance configuration file. Instance creation will continue. %s", e.getMessage());
            }
            
            return actualInstanceDir; //the template was successfully applied
        } catch (CommandExecutionFailedException cefe) {
            //an execution exception was thrown: something occurred (revert to back up)
            try {
                // The indent opened before the download loop is still open when the apply steps
                // fail, so it is closed before the revert message.
                out.outdent();
                out.println("** Reverting to previous configuration due to failure.");
                // Paths the templates wrote are cleaned up first and the backed-up files restored
                // after; both steps use the processor shared by the applicators.
                backupRestoreProcessor.cleanUpFiles(getTemplateFiles(templatesToApply));
                backupRestoreProcessor.revertToBackupFiles();
            } catch (BackupRestoreFailedException e) {
                // If the restore also fails, the original failure text is folded into the new
                // exception; otherwise the original exception is rethrown unchanged.
                throw new CommandExecutionFailedException(String.format("Failure occurred: %s, then failed occurred trying to restore from backup files: %s.", cefe.getMessage(), e.getMessage()));
            }
            throw cefe; //re-throw the exception
        }        
    }
    
    /**
     * A special case for an instance using the format :repository_name/:repository_path/:template_name
     * We need to convert the first template name from :template_repository/:template_path/:template_name to :template_name only
     * - Name is set to the template name given
     * - fragments are intact 
     * @param templatesToApply
     * @param templateName
     */
    private void applySpecialTemplateNaming(List<Template> templatesToApply, String templateName) {
        Template oldTemplate = templatesToApply.get(0);
        Template newTemplate = new Template(templateName, oldTemplate.getRoot());
        templatesToApply.set(0, newTemplate);
    }
    
    /**
     * Get relative paths to both all files (i.e. except fragments) as well as the target path of all fragments
     * @param templates
     * @return a set of relative paths
     */
    private Set<String> getTemplateFiles(List<Template> templates) {
        // A set, so a path written by several templates or fragments is listed once.
        Set<String> fragmentPaths = new HashSet<String>();
        for (Template template : templates) {
            fragmentPaths.addAll(template.getRelativePathsOfContents());
            for (Fragment fragment : template.getFragments()) {
                fragmentPaths.add(fragment.getTargetPath());
            }    
        }    
            
        return fragmentPaths;
    }
    
    /**
     * Both applicators share one processor so a single cleanup and restore covers environment and
     * template files.
     */
    private void setBackupRestoreProcessors(BackupRestoreProcessor backupRestoreProcessor) {
        environmentApplicator.setBackupRestoreProcessor(backupRestoreProcessor);
        templateApplicator.setBackupRestoreProcessor(backupRestoreProcessor);
    }

    /**
     * Method to populate the catalina properties (<code>conf/catalina.properties</code>)
     * 
     * @param actualInstanceDirectory the instance being templated
     * @return the catalina properties
     * @throws CommandExecutionFailedException if an error occurs obtaining the properties
     */
    private final Properties getCatalinaProperties(File actualInstanceDirectory) throws CommandExecutionFailedException {
        try {
            return PropertiesUtils.loadProperties(new File(actualInstanceDirectory, "conf/catalina.properties")); //$NON-NLS-1$
        } catch (IOException e) {
            throw new CommandExecutionFailedException(e.getMessage());
        }    
    }

    /**
     * Method to populate the environment properties
     * 
     * @param defaultEnvironmentProperties the properties to populate
     * @param actualInstanceDirectory the instance being templated
     * @param vmProperties the VM properties
     * @param environmentFactory the factory that reads the environment
     * 
     * @throws CommandExecutionFailedException if an error occurs obtaining the properties
     */
    private final void populateEnvironmentProperties(Properties defaultEnvironmentProperties, 
    		File actualInstanceDirectory, 
    		VmProperties vmProperties,
    		EnvironmentFactory environmentFactory) throws CommandExecutionFailedException {
    	    	
    	List<Properties> propertiesList = new ArrayList<Properties>();
    	
        try {
            // Only the setenv file of the current OS family is read; a read failure aborts the
            // apply.
            Properties properties = PropertiesUtils.readProperties(new File(actualInstanceDirectory, "bin/setenv." + (OsFamily.current().equals(OsFamily.UNIX) ? "sh" : "bat")));
            propertiesList.add(properties);            
        } catch (IOException e) {            
            throw new CommandExecutionFailedException(e.getMessage());
        }
       	
        // Turn these environment variables into java properties
		Environment environment = environmentFactory.createEnvironment(vmProperties, propertiesList);
		convertToKnownProperties(PREFIX_CLASS_PATH, environment.getClassPathEntries(), defaultEnvironmentProperties);
		convertToKnownProperties(PREFIX_AGENT_PATH, environment.getAgentPaths(), defaultEnvironmentProperties);
		convertToKnownProperties(PREFIX_JAVA_AGENT, environment.getJavaAgents(), defaultEnvironmentProperties);
		convertToKnownProperties(PREFIX_JAVA_LIBRARY_PATH, environment.getJavaLibraryPathEntries(), defaultEnvironmentProperties);
		convertToKnownProperties(PREFIX_JAVA_OPT, environment.getJavaOpts(), defaultEnvironmentProperties);
		
		// Convert any other properties lists
		for (Map.Entry<String, List<String>> otherPropertiesEntry : environment.getOtherPropertiesListsMap().entrySet()) {
			// Each other list uses its map key as the prefix, numbered the same way as the known
			// lists.
			convertToKnownProperties(otherPropertiesEntry.getKey(), otherPropertiesEntry.getValue(), defaultEnvironmentProperties);
		}		
    }

    /**
     * Turn a list of values into a set of known properties. For example, a list of
     * jar names would become:
     * class.path.1=dog.jar
     * class.path.2=cat.jar
     * 
     * if PREFIX_CLASS_PATH is "class.path", and values is ["dog.jar", "cat.jar"]
     *  
     * @param prefix
     * @param values
     * @param properties
     */
    private void convertToKnownProperties(String prefix, List<String> values, Properties properties) {
		// Numbering starts at 1; an empty list adds nothing, and keys with higher numbers already
		// in properties are left as they are.
		int i = 1;
		for (String value : values) {
			properties.put(prefix + "." + i, value);
			i ++;
		}		
	}

	/**
     * Gets JAVA_HOME for an instance
     * 
     * @param instanceDirectory the instance
     * @return JAVA_HOME
     * @throws CommandExecutionFailedException
     */
    private File getJavaHome(File instanceDirectory) throws CommandExecutionFailedException {
        try {
            File setEnvFile = new File(instanceDirectory, "bin/setenv" + (OsFamily.current().equals(OsFamily.UNIX) ? ".sh" : ".bat"));  
            Properties envProps = PropertiesUtils.readProperties(setEnvFile);            
            // In setenv.bat the line reads "set JAVA_HOME=...", so the key read from it includes
            // the "set " part.
            String javaHome = envProps.getProperty(OsFamily.current().equals(OsFamily.UNIX) ? "JAVA_HOME" : "set JAVA_HOME");
            // A setenv file without JAVA_HOME fails the command, since the VM properties depend on
            // it.
            if (javaHome == null) {
                throw new CommandExecutionFailedException("JAVA_HOME property not found in " + setEnvFile.getAbsolutePath());            
            } else {
                // Double quotes are removed, so "\"/opt/jdk\"" becomes /opt/jdk.
                return new File(javaHome.replaceAll("\"", ""));
            }            
        } catch (IOException e) {
            throw new CommandExecutionFailedException("Error reading setenv file: " + e.getMessage());
        }        
    }
}
