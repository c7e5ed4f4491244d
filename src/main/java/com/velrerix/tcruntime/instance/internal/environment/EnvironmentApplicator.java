/*
 * Contract for writing an instance's setenv files from its templates' environment properties. It
 * takes the three property sets used to resolve placeholders, an origin applier and an interactive
 * flag.
 */
package com.velrerix.tcruntime.instance.internal.environment;

import com.velrerix.tcruntime.instance.internal.applytemplate.BackupRestoreProcessor;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderOriginApplier;
import com.velrerix.tcruntime.instance.internal.templates.Template;
import com.velrerix.tcruntime.instance.internal.templates.VmProperties;

import java.io.File;
import java.util.List;
import java.util.Properties;

/**
 * Writes the environment of the templates' bin/setenv.properties into the instance directory.
 */
public interface EnvironmentApplicator {

    /**
     * Failures reach the caller only as EnvironmentApplicationFailedException, which carries its
     * cause's message.
     */
    void applyEnvironment(File instanceDirectory, VmProperties vmProperties, List<Template> templates,
        Properties defaultProperties, Properties userProvidedProperties, Properties templateNameProperties,
        PropertyPlaceholderOriginApplier originApplier, boolean interactive) throws EnvironmentApplicationFailedException;

    void setBackupRestoreProcessor(BackupRestoreProcessor backupRestoreProcessor);
}
