package com.velrerix.tcruntime.instance.internal.environment;

import com.velrerix.tcruntime.instance.internal.applytemplate.BackupRestoreFailedException;
import com.velrerix.tcruntime.instance.internal.applytemplate.BackupRestoreProcessor;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderOriginApplier;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderResolutionFailedException;
import com.velrerix.tcruntime.instance.internal.templates.Template;
import com.velrerix.tcruntime.instance.internal.templates.VmProperties;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The defaults come first, then each template's resolved environment properties in template order.
 */
public final class StandardEnvironmentApplicator implements EnvironmentApplicator {

    private final EnvironmentWriterFactory environmentWriterFactory;

    private final EnvironmentFactory environmentFactory;

    private final EnvironmentPropertiesPlaceholderHandler propertiesPlaceholderHandler;

    private BackupRestoreProcessor backupRestoreProcessor = null;

    public StandardEnvironmentApplicator(EnvironmentWriterFactory environmentWriterFactory,
        EnvironmentFactory environmentFactory, EnvironmentPropertiesPlaceholderHandler propertiesPlaceholderHandler) {
        this.environmentWriterFactory = environmentWriterFactory;
        this.environmentFactory = environmentFactory;
        this.propertiesPlaceholderHandler = propertiesPlaceholderHandler;
    }

    @Override
    public void applyEnvironment(File instanceDirectory, VmProperties vmProperties, List<Template> templates,
        Properties defaultProperties, Properties userProvidedProperties, Properties templateNameProperties,
        PropertyPlaceholderOriginApplier originApplier, boolean interactive) throws EnvironmentApplicationFailedException {
        try {
            List<Properties> allEnvironmentProperties = new ArrayList<Properties>();
            allEnvironmentProperties.add(defaultProperties);
            for (Template template : templates) {
                allEnvironmentProperties.add(propertiesPlaceholderHandler.resolveAndReplacePropertiesPlaceholders(template,
                    defaultProperties, userProvidedProperties, templateNameProperties, originApplier, interactive));
            }
            Environment environment = environmentFactory.createEnvironment(vmProperties, allEnvironmentProperties);
            EnvironmentWriter environmentWriter = environmentWriterFactory.createEnvironmentWriter(instanceDirectory,
                vmProperties.getArch());
            if (backupRestoreProcessor != null) {
                backupRestoreProcessor.backupFiles(environmentWriter.getModifiedFilePaths());
            }
            environmentWriter.writeEnvironment(environment);
        } catch (IOException e) {
            throw new EnvironmentApplicationFailedException(e);
        } catch (PropertyPlaceholderResolutionFailedException e) {
            throw new EnvironmentApplicationFailedException(e);
        } catch (BackupRestoreFailedException e) {
            throw new EnvironmentApplicationFailedException(e);
        }
    }

    @Override
    public void setBackupRestoreProcessor(BackupRestoreProcessor backupRestoreProcessor) {
        this.backupRestoreProcessor = backupRestoreProcessor;
    }
}
