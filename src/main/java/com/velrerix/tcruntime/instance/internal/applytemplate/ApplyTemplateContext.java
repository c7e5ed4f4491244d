/*
 * Holds the parsed apply-template arguments: the two boolean flags are stored here and set once in
 * the constructor, and all other values are forwarded to AbstractTemplateContext.
 */
package com.velrerix.tcruntime.instance.internal.applytemplate;

import com.velrerix.tcruntime.instance.internal.templates.AbstractTemplateContext;

import java.io.File;
import java.util.List;
import java.util.Properties;

/**
 * The template context for apply-template, plus the flags from --override-duplicate-template and
 * --ignore-missing-property-placeholders.
 */
final class ApplyTemplateContext extends AbstractTemplateContext {

    /**
     * Read back through getOverrideDuplicateTemplates; true when the override option was present.
     */
    private final boolean overrideDuplicateTemplates;

    private final boolean ignoreMissingPropertyPlaceholders;
    
    /**
     * The seven shared values, including the templates directory passed last, go to the superclass
     * in its own order; only the two booleans are kept here.
     */
    ApplyTemplateContext(String theInstanceName, File theInstancesDirectory, boolean theInteractive, 
    					 List<File> thePropertiesFiles, Properties theProperties, List<String> theTemplateNames, boolean theOverrideDuplicateTemplates,
    					 boolean theIgnoreMissingPropertyPlaceholders, File theTemplatesDirectory) {
        super(theInstanceName, theInstancesDirectory, theInteractive, thePropertiesFiles, theProperties, theTemplateNames, theTemplatesDirectory);
        this.overrideDuplicateTemplates = theOverrideDuplicateTemplates;
        this.ignoreMissingPropertyPlaceholders = theIgnoreMissingPropertyPlaceholders;
    }

    public boolean getOverrideDuplicateTemplates() {
        return overrideDuplicateTemplates;
    }

    /**
     * True only when --ignore-missing-property-placeholders was given on the command line.
     */
    public boolean getIgnoreMissingPropertyPlaceholders() {
        return ignoreMissingPropertyPlaceholders;
    }

}
