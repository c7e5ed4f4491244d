/*
 * Stores the inputs for a template command in final fields that are set once by either constructor
 * and never reassigned. Callers read each input through a getter. Most inputs also have a
 * has-check, which the caller can use to tell whether the input was supplied before using it. The
 * directory checks only test for null, while the properties, properties-file and template checks
 * also treat an empty value as absent.
 */
package com.velrerix.tcruntime.instance.internal.templates;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Holds the inputs shared by template commands. Lists and properties are stored as passed and are
 * not copied.
 */
public abstract class AbstractTemplateContext {

    private final String instanceName;

    private final File instanceDirectory;

    private final boolean interactive;

    private final List<File> propertiesFiles;

    private final Properties properties;

    private final List<String> templates;

    private final File templatesDirectory;

    /**
     * The list is kept as given, so a null list makes hasPropertiesFiles return false and
     * getPropertiesFiles return null.
     */
    public AbstractTemplateContext(String instanceName, File instanceDirectory, boolean interactive,
            List<File> propertiesFiles, Properties properties, List<String> templates, File templatesDirectory) {
        this.instanceName = instanceName;
        this.instanceDirectory = instanceDirectory;
        this.interactive = interactive;
        this.propertiesFiles = propertiesFiles;
        this.properties = properties;
        this.templates = templates;
        this.templatesDirectory = templatesDirectory;
    }

    /**
     * Wraps the single properties file in a one-element list. A null file still gives a list
     * containing null, so hasPropertiesFiles returns true.
     */
    public AbstractTemplateContext(String instanceName, File instanceDirectory, boolean interactive,
            File propertiesFile, Properties properties, List<String> templates, File templatesDirectory) {
        // The list is created here, so no caller holds a reference to it except through
        // getPropertiesFiles.
        List<File> tmpPropertiesFiles = new ArrayList<File>();
        tmpPropertiesFiles.add(propertiesFile);
        this.instanceName = instanceName;
        this.instanceDirectory = instanceDirectory;
        this.interactive = interactive;
        this.propertiesFiles = tmpPropertiesFiles;
        this.properties = properties;
        this.templates = templates;
        this.templatesDirectory = templatesDirectory;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public boolean getInteractive() {
        return interactive;
    }

    public File getInstancesDirectory() {
        return instanceDirectory;
    }

    /**
     * Only null is tested; whether the directory exists on disk is not checked.
     */
    public boolean hasInstancesDirectory() {
        return instanceDirectory != null;
    }

    public Properties getProperties() {
        return properties;
    }

    /**
     * Null and empty properties are treated alike.
     */
    public boolean hasProperties() {
        return properties != null && ! properties.isEmpty();
    }

    public List<File> getPropertiesFiles() {
        return propertiesFiles;
    }

    /**
     * Null and empty lists are treated alike.
     */
    public boolean hasPropertiesFiles() {
        if ( propertiesFiles == null || propertiesFiles.isEmpty()) {
            return false;
        }
        return true;
    }

    public List<String> getTemplates() {
        return templates;
    }

    /**
     * An empty list gives false, and a list holding one template name gives true.
     */
    public boolean hasTemplates() {
        return templates != null && ! templates.isEmpty();
    }

    public File getTemplatesDirectory() {
        return templatesDirectory;
    }

    /**
     * As with hasInstancesDirectory, a non-null path counts as present even if nothing exists
     * there.
     */
    public boolean hasTemplatesDirectory() {
        return templatesDirectory != null;
    }

}
