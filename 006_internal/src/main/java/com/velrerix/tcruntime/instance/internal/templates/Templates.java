package com.velrerix.tcruntime.instance.internal.templates;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents a collection of {@link Template}s.
 *
 */
public final class Templates {

    private static final String BASE_TEMPLATE = "base";

    /**
     * Matches names such as "jmx-tomcat-8" or "base-tomcat-85". Group 1 is the base name and group
     * 2 is a one- or two-digit version. find() is used, so the pattern does not have to cover the
     * whole key.
     */
    public static final Pattern TOMCAT_SPECIFIC_TEMPLATE_PATTERN = Pattern.compile("(.*)-tomcat-([\\d]{1,2})");

    private static final Pattern TOMCAT_MAJOR_VERSION_PATTERN = Pattern.compile("([0-9]).([0-9])\\..*");

    private final Map<String, Template> commonTemplates = new HashMap<String, Template>();
    private final Map<String, Template> tomcat85Templates = new HashMap<String, Template>();
    private final Map<String, Template> tomcat8Templates = new HashMap<String, Template>();
    private final Map<String, Template> tomcat7Templates = new HashMap<String, Template>();

    /**
     * Sorts keys into the common map or a per-version map, where versioned entries are keyed by
     * their base name. A versioned key other than 7, 8 or 85 causes the whole construction to
     * fail.
     */
    public Templates(Map<String, Template> templates) {
        for (Map.Entry <String, Template> entry : templates.entrySet()) {
            String key = entry.getKey();
            Matcher tomcatSpecificMatcher = TOMCAT_SPECIFIC_TEMPLATE_PATTERN.matcher(key);
            if (tomcatSpecificMatcher.find()) {
                String templateName = tomcatSpecificMatcher.group(1);
                String tomcatVersion = tomcatSpecificMatcher.group(2);
                if ("8".equals(tomcatVersion)) {
                    tomcat8Templates.put(templateName, entry.getValue());
                }
                else if ("85".equals(tomcatVersion)) {
                    tomcat85Templates.put(templateName, entry.getValue());
                }
                else if ("7".equals(tomcatVersion)) {
                    tomcat7Templates.put(templateName, entry.getValue());
                }
                else {
                    throw new IllegalArgumentException(String.format("Cannot handle a template for tomcat version %s", tomcatVersion));
                }
            }
            else {
                commonTemplates.put(key, entry.getValue());
            }
        }
    }

    /**
     * Returns {@code true} if the specified {@code name} is a valid template name for the specified tomcatVersion.
     */
    public boolean isValidTemplate(String name, String tomcatVersion) {
        return getValidTemplates(tomcatVersion).contains(name);
    }

    /**
     * Returns the set of template names which are valid for the specified tomcatVersion.
     */
    public Set<String> getValidTemplates(String tomcatVersion) {

        SortedSet<String> templateNames = new TreeSet<String>();
        templateNames.addAll(commonTemplates.keySet());

        // Determine the Tomcat major and minor version aka 'X.Y' for the tomcatVersion.
        Matcher tomcatMajorVersionMatcher = TOMCAT_MAJOR_VERSION_PATTERN.matcher(tomcatVersion);
        // If the version string does not match, only common templates are returned. A match with
        // an unsupported major version throws.
        if (tomcatMajorVersionMatcher.find()) {
            String majorVersion = tomcatMajorVersionMatcher.group(1);
            String minorVersion = tomcatMajorVersionMatcher.group(2);
            // The 8.5 check must come before the plain 8 check, so that an 8.5 version does not
            // pick up the Tomcat 8 templates.
            if ("8".equals(majorVersion) && "5".equals(minorVersion)) {
                templateNames.addAll(tomcat85Templates.keySet());
            }
            else if ("8".equals(majorVersion)) {
                templateNames.addAll(tomcat8Templates.keySet());
            }
            else if ("7".equals(majorVersion)) {
                templateNames.addAll(tomcat7Templates.keySet());
            }
            else {
                throw new IllegalArgumentException(String.format("Cannot handle a template requests for tomcat version %s", tomcatVersion));
            }
        }
        // Callers receive a read-only view.
        return Collections.unmodifiableSortedSet(templateNames);
    }

    /**
     * Returns a String containing the comma-separated list of template names which are valid for the specified tomcatVersion.
     */
    public String getValidTemplatesString(String tomcatVersion) {
        StringBuilder templatesBuilder = new StringBuilder();
        // "base" is left out. A separator is added only between two shown names.
        Iterator<String> templatesIterator = new TreeSet<String>(getValidTemplates(tomcatVersion)).iterator();
        while (templatesIterator.hasNext()) {
            String template = templatesIterator.next();
            if (!BASE_TEMPLATE.equals(template)) {
                if (templatesBuilder.length() > 0) {
                    templatesBuilder.append(", ");
                }
                templatesBuilder.append(template);
            }
        }
        return templatesBuilder.toString();
    }

    /**
     * Returns the {@link Template} object with the specified {@code name} or {@code null} if no such a template exists
     * on the current system. This template does not check for Tomcat specific variants.
     */
    public Template getTemplate(String name) {
        // Only the common map is consulted. Tomcat specific variants are never returned here.
        return commonTemplates.get(name);
    }

    /**
     * Returns the {@link Template} objects with the specified {@code name}, or an empty list if no such a template
     * exists on the current system. This implementation returns the common template and any Tomcat specific variants
     * of the same base name.
     */
    public List<Template> getTemplates(String name, String tomcatVersion) {
        List<Template> templates = new ArrayList<Template>();

        // The common template comes first, followed by any version-specific variant with the same
        // base name. Callers receive them in that order.
        addTemplateIfNotNull(commonTemplates.get(name), templates);

        Matcher tomcatMajorVersionMatcher = TOMCAT_MAJOR_VERSION_PATTERN.matcher(tomcatVersion);
        if (tomcatMajorVersionMatcher.find()) {
            String majorVersion = tomcatMajorVersionMatcher.group(1);
            String minorVersion = tomcatMajorVersionMatcher.group(2);
            if ("8".equals(majorVersion) && "5".equals(minorVersion)) {
                addTemplateIfNotNull(tomcat85Templates.get(name), templates);
            }
            else if ("8".equals(majorVersion)) {
                addTemplateIfNotNull(tomcat8Templates.get(name), templates);
            }
            else if ("7".equals(majorVersion)) {
                addTemplateIfNotNull(tomcat7Templates.get(name), templates);
            }
            else {
                throw new IllegalArgumentException(String.format("Cannot handle a template requests for tomcat version %s", tomcatVersion));
            }
        }
        return templates;

    }

    private void addTemplateIfNotNull(Template template, List<Template> templates) {
        if (template != null) {
            templates.add(template);
        }
    }

    /**
     * Returns the {@link Template} object with name {@value #BASE_TEMPLATE} or {@code null} if no such a template exists
     * on the current system.
     */
    public Template getBaseTemplate() {
        return getTemplate(BASE_TEMPLATE);
    }

    /**
     * Returns the list of objects for the default "base" template. This is comprised of the common base template
     * and any Tomcat specific variants.
     */
    public List<Template> getBaseTemplates(String tomcatVersion) {
        return getTemplates(BASE_TEMPLATE, tomcatVersion);
    }

    /**
     * Adds all of the templates found in the specified {@code customTemplatesDirectory}
     */
    public void addFromDirectory(File customTemplatesDirectory) {
        // Only the common templates from the custom directory are added, replacing any existing
        // template with the same name. Tomcat specific templates found there are not added.
        Templates templates = new StandardTemplatesFactory().create(customTemplatesDirectory);
        for (Template template : templates.getTemplates()) {
            commonTemplates.put(template.getName(), template);
        }
    }

    /**
     * Returns only the common templates, as a live view of the map.
     */
    private Collection<Template> getTemplates() {
        return commonTemplates.values();
    }
}
