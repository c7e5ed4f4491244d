/*
 * Contract for creating the SSL artifacts a template needs in an output directory, using a
 * properties source and a placeholder origin applier to get values. A backup and restore processor
 * is supplied separately, through a setter.
 */
package com.velrerix.tcruntime.instance.internal.ssl;

import com.velrerix.tcruntime.instance.internal.applytemplate.BackupRestoreProcessor;
import com.velrerix.tcruntime.instance.internal.properties.PropertiesSource;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderOriginApplier;
import com.velrerix.tcruntime.instance.internal.templates.Template;

import java.io.File;

public interface SslArtifactFactory {

    /**
     * Writes the artifacts for the given template into outputDir and reports any failure as
     * SslArtifactCreationFailedException.
     */
    void createSslArtifacts(File outputDir, Template template,
        PropertyPlaceholderOriginApplier propertyPlaceholderOriginApplier, PropertiesSource propertiesSource)
        throws SslArtifactCreationFailedException;

    void setBackupRestoreProcessor(BackupRestoreProcessor backupRestoreProcessor);

}
