/*
 * Resolves each template's environment properties and writes the resulting environment into an
 * instance directory. applyEnvironment builds a list that starts with the default properties and
 * adds one resolved Properties per template. It turns that list into an Environment for the VM,
 * gets a writer for the instance directory and VM architecture, backs up the files that writer
 * will modify when a backup processor is set, and then writes. The backup processor is mutable
 * state, so setBackupRestoreProcessor must be called before applyEnvironment for the backup to
 * happen.
 */
package com.velrerix.tcruntime.instance.internal.applytemplate;

import com.velrerix.tcruntime.instance.internal.environment.Environment;
import com.velrerix.tcruntime.instance.internal.environment.EnvironmentApplicationFailedException;
import com.velrerix.tcruntime.instance.internal.environment.EnvironmentApplicator;
import com.velrerix.tcruntime.instance.internal.environment.EnvironmentFactory;
import com.velrerix.tcruntime.instance.internal.environment.EnvironmentPropertiesPlaceholderHandler;
import com.velrerix.tcruntime.instance.internal.environment.EnvironmentWriter;
import com.velrerix.tcruntime.instance.internal.environment.EnvironmentWriterFactory;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderOriginApplier;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderResolutionFailedException;
import com.velrerix.tcruntime.instance.internal.templates.Template;
import com.velrerix.tcruntime.instance.internal.templates.VmProperties;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class ApplyTemplateEnvironmentApplicator implements EnvironmentApplicator {

    private final EnvironmentWriterFactory environmentWriterFactory;

    private final EnvironmentFactory environmentFactory;

    private final EnvironmentPropertiesPlaceholderHandler propertiesPlaceholderHandler;
    
    /**
     * Null means no backup step is taken; it stays null until setBackupRestoreProcessor is called.
     */
    private BackupRestoreProcessor backupRestoreProcessor = null;

    public ApplyTemplateEnvironmentApplicator(EnvironmentWriterFactory theEnvironmentWriterFactory,
            EnvironmentFactory theEnvironmentFactory, EnvironmentPropertiesPlaceholderHandler thePropertiesPlaceholderHandler) {
        this.environmentWriterFactory = theEnvironmentWriterFactory;
        this.environmentFactory = theEnvironmentFactory;
        this.propertiesPlaceholderHandler = thePropertiesPlaceholderHandler;
    }

    public void applyEnvironment(File instanceDirectory, VmProperties vmProperties, List<Template> templates,
            Properties theDefaultProperties, Properties userProvidedProperties, Properties templateNameProperties, PropertyPlaceholderOriginApplier theOriginApplier, boolean interactive)
            throws EnvironmentApplicationFailedException {
        try {
    		// Defaults come first, followed by the templates in list order; for example, two
    		// templates give [defaults, template1, template2]. An empty template list leaves only
    		// the defaults.
    		List<Properties> allEnvironmentProperties = new ArrayList<Properties>();
    		allEnvironmentProperties.add(theDefaultProperties);
    		for (Template template : templates) {
	    		// Each template is resolved on its own against the same defaults, user properties,
	    		// template-name properties and origin applier.
	    		Properties environmentProperties = propertiesPlaceholderHandler.resolveAndReplacePropertiesPlaceholders(template,
	                theDefaultProperties, userProvidedProperties, templateNameProperties, theOriginApplier, interactive);
	    		allEnvironmentProperties.add(environmentProperties);
    		}
            Environment environment = environmentFactory.createEnvironment(vmProperties, allEnvironmentProperties);
            // The writer is chosen by instance directory and VM architecture, so the set of
            // modified files can vary with the architecture.
            EnvironmentWriter environmentWriter = environmentWriterFactory.createEnvironmentWriter(instanceDirectory,
                vmProperties.getArch());
            // The backup runs before writeEnvironment, so the listed files are captured in their
            // prior state; a backup failure stops the write.
            if (backupRestoreProcessor != null) {
                backupRestoreProcessor.backupFiles(environmentWriter.getModifiedFilePaths());
            }
            environmentWriter.writeEnvironment(environment);
        } catch (IOException except) {
            throw new EnvironmentApplicationFailedException(except);
        } catch (PropertyPlaceholderResolutionFailedException except) {
            throw new EnvironmentApplicationFailedException(except);
        } catch (BackupRestoreFailedException except) {
            throw new EnvironmentApplicationFailedException(except);
        }
    }

    /**
     * Replaces the processor used by later applyEnvironment calls; passing null turns the backup
     * off again.
     */
    public void setBackupRestoreProcessor(BackupRestoreProcessor backupRestoreProcessor) {
        this.backupRestoreProcessor = backupRestoreProcessor;
    }
    
    
}
