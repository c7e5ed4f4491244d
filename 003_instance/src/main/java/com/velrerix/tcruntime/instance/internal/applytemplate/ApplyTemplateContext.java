package com.velrerix.tcruntime.instance.internal.applytemplate;

import com.velrerix.tcruntime.instance.internal.templates.AbstractTemplateContext;

import java.io.File;
import java.util.List;
import java.util.Properties;

/**
 * The template context for apply-template, plus the flag from --override-duplicate-template.
 */
final class ApplyTemplateContext extends AbstractTemplateContext {

    private final boolean overrideDuplicateTemplates;
    
    ApplyTemplateContext(String theInstanceName, File theInstanceDirectory, boolean theInteractive, 
    					 File thePropertiesFile, Properties theProperties, List<String> theTemplateNames, boolean theOverrideDuplicateTemplates) {
        super(theInstanceName, theInstanceDirectory, theInteractive, thePropertiesFile, theProperties, theTemplateNames);
        this.overrideDuplicateTemplates = theOverrideDuplicateTemplates;
    }

    /**
     * True only when --override-duplicate-template was given on the command line.
     */
    public boolean getOverrideDuplicateTemplates() {
        return overrideDuplicateTemplates;
    }

}
