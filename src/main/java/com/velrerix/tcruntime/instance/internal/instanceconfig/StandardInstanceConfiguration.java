/*
 * Holds an instance's settings in plain fields and keeps templates in a sorted set, so they come
 * out in natural string order. addTemplate drops a name of the form X-tomcat when X is already
 * held, so what ends up stored depends on the order in which names are added.
 */
package com.velrerix.tcruntime.instance.internal.instanceconfig;

import com.velrerix.tcruntime.instance.internal.versions.Version;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

/**
 * Standard {@link InstanceConfiguration}.
 */
public class StandardInstanceConfiguration implements InstanceConfiguration {

    /**
     * Searched for anywhere in a template name; the text before its first occurrence is the base
     * name that addTemplate looks up.
     */
    private static final String TOMCAT_TEMPLATE_MATCH = "-tomcat";

    private String name;

    private File instanceDirectory;

    private File javaHome;

    // Templates are in sorted order
    private Set<String> templates = new TreeSet<String>();

    private Version runtimeVersion;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setInstanceDirectory(File instanceDirectory) {
        this.instanceDirectory = instanceDirectory;
    }

    public File getInstanceDirectory() {
        return instanceDirectory;
    }

    public File getJavaHome() {
        return javaHome;
    }

    public void setJavaHome(File javaHome) {
        this.javaHome = javaHome;
    }

    public Set<String> getTemplates() {
        // Returns the live set, so a caller that changes it directly bypasses the -tomcat check in
        // addTemplate.
        return templates;
    }

    public void addTemplate(String template) {

        // A '-tomcat' template is skipped when the template name before
        // '-tomcat' is already present

        int tomcatTemplateMatchIndex = template.indexOf(TOMCAT_TEMPLATE_MATCH);
        if (tomcatTemplateMatchIndex > -1) {
            // For example, with "nio" held, "nio-tomcat" trims to "nio" and is skipped; if
            // "nio-tomcat" is added first, both names are stored.
            String templateTrimmed = template.substring(0, tomcatTemplateMatchIndex);
            if (templates.contains(templateTrimmed)) {
                return;
            }
        }

        templates.add(template);
    }

    public Version getRuntimeVersion() {
        return runtimeVersion;
    }

    public void setRuntimeVersion(Version runtimeVersion) {
        this.runtimeVersion = runtimeVersion;
    }

}
