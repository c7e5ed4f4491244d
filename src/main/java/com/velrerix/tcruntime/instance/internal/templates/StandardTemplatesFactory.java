/*
 * Builds a Templates collection from one directory, turning each subdirectory into a Template
 * keyed by its own name and skipping plain files.
 */
package com.velrerix.tcruntime.instance.internal.templates;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Each subdirectory is a template named after it; a missing directory gives no templates.
 */
public final class StandardTemplatesFactory implements TemplatesFactory {

    @Override
    public Templates create(File templatesDirectory) {
        Map<String, Template> templates = new HashMap<String, Template>();
        // listFiles returns null for a path that is not a listable directory, so a null or missing
        // directory leaves the map empty.
        File[] children = templatesDirectory == null ? null : templatesDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    templates.put(child.getName(), new Template(child.getName(), child));
                }
            }
        }
        return new Templates(templates);
    }
}
