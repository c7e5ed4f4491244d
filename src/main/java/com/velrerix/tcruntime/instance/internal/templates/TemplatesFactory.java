package com.velrerix.tcruntime.instance.internal.templates;

import java.io.File;

public interface TemplatesFactory {

    /**
     * @param templatesDirectory the directory whose subdirectories are the templates
     */
    Templates create(File templatesDirectory);
}
