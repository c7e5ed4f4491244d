/*
 * Immutable values set once by the constructor; the getters return them exactly as given,
 * including null.
 */
package com.velrerix.tcruntime.instance.internal.gettemplate;

import java.io.File;

/**
 * The options of one <i>get-template</i> run.
 */
final class GetTemplateContext {

    private final String templateLocation;

    /**
     * Stored as given, including null; nothing in this class checks them.
     */
    private final String username;

    private final String password;

    /**
     * Null means no directory was given, which is exactly what hasTemplatesDirectory tests.
     */
    private final File templatesDirectory;

    /**
     * Only carried here; the code that reads the context decides what the flag does.
     */
    private final boolean overwrite;

    GetTemplateContext(String templateLocation, String username, String password, File templatesDirectory,
            boolean overwrite) {
        this.templateLocation = templateLocation;
        this.username = username;
        this.password = password;
        this.templatesDirectory = templatesDirectory;
        this.overwrite = overwrite;
    }

    /**
     * A local directory or zip, an http(s) URL, or <code>repository:template</code>.
     */
    String getTemplateLocation() {
        return templateLocation;
    }

    String getUsername() {
        return username;
    }

    String getPassword() {
        return password;
    }

    boolean hasTemplatesDirectory() {
        return templatesDirectory != null;
    }

    File getTemplatesDirectory() {
        return templatesDirectory;
    }

    boolean isOverwrite() {
        return overwrite;
    }
}
