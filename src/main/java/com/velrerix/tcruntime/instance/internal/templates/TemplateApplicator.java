/*
 * Declares the contract for applying templates to an instance directory with property sets; a
 * backup-restore processor and a missing-placeholder switch are configured through setters.
 */
package com.velrerix.tcruntime.instance.internal.templates;

import com.velrerix.tcruntime.instance.internal.applytemplate.BackupRestoreProcessor;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderOriginApplier;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Properties;

public interface TemplateApplicator {
    
    /**
     * Callers must handle both declared checked exceptions: TemplateApplicationFailedException and
     * UnsupportedEncodingException.
     */
    void applyTemplates(List<Template> templates, Template defaultConnectorTemplate, File instanceDir, List<Properties> properties,
               PropertyPlaceholderOriginApplier placeholderOriginApplier, boolean interactive) throws TemplateApplicationFailedException, UnsupportedEncodingException;
    
    /**
     * Supplies the backup-restore processor that implementations may use while applying templates.
     */
    void setBackupRestoreProcessor(BackupRestoreProcessor backupRestoreProcessor);

    /**
     * When set, placeholders without a value stay as they are instead of failing.
     */
    void setIgnoreMissingPropertyPlaceholders(boolean ignore);
    
}
