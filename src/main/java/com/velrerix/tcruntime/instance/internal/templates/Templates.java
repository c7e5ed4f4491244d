package com.velrerix.tcruntime.instance.internal.templates;

import com.velrerix.tcruntime.instance.internal.versions.Version;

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
 * This class makes it easy to gather all the pieces that make up the templates
 * applicable for a specific major/minor Tomcat version. It keeps track of common
 * templates that can be used for all supported Tomcat versions and templates that
 * are specific to a given Tomcat version(s).
 */
public final class Templates {

    private static final String BASE_TEMPLATE = "base";

    /**
     * Keys ending in "-tomcat-" and one or two digits are version-specific. For example,
     * "base-tomcat-7" gives name "base" and version key "7", and "base-tomcat-55" gives "base" and
     * "55". Because find() is used, characters after the digits do not stop a match.
     */
    public static final Pattern TOMCAT_SPECIFIC_TEMPLATE_PATTERN = Pattern.compile("(.*)-tomcat-([\\d]{1,2})"); //$NON-NLS-1$

    private final Map<String, Template> commonTemplates = new HashMap<String, Template>();

    /**
     * Maps a version key to a map of template name to template. Version keys are the raw digit
     * strings captured by the pattern, so lookups must build exactly the same string.
     */
    private final Map<String, Map<String, Template>> tomcatVersionTemplateMap = new HashMap<String, Map<String, Template>>();

    /**
     * Version-specific keys are split into name and version key. All other keys are stored as
     * common templates under their full key.
     */
    public Templates(Map<String, Template> templates) {
        for (Map.Entry<String, Template> entry : templates.entrySet()) {
            String key = entry.getKey();

            Matcher tomcatSpecificMatcher = TOMCAT_SPECIFIC_TEMPLATE_PATTERN.matcher(key);
            if (tomcatSpecificMatcher.find()) {
                String templateName = tomcatSpecificMatcher.group(1);
                String tomcatVersion = tomcatSpecificMatcher.group(2);

                Map<String, Template> majorTemplateMap = tomcatVersionTemplateMap.get(tomcatVersion);
                if (majorTemplateMap == null) {
                    majorTemplateMap = new HashMap<String, Template>();
                    majorTemplateMap.put(templateName, entry.getValue());
                }

                majorTemplateMap.put(templateName, entry.getValue());
                tomcatVersionTemplateMap.put(tomcatVersion, majorTemplateMap);
            } else {
                commonTemplates.put(key, entry.getValue());
            }
        }
    }

    /**
     * Determines whether or not the given template name or template archive and template name pair is a
     * valid template for the given version. A template is valid if it exists for the major/minor version,
     * or for common templates.
     *
     * @param name    The template name or "[archive]:[template name]" pair.
     * @param version The Tomcat instance version to verify against.
     */
    public boolean isValidTemplate(String name, Version version) {
        // Both common and version-specific names count here, unlike the single-argument overload.
        return getValidTemplates(version).contains(Template.determineName(name));
    }

    /**
     * Determines whether or not the given template name or template archive and template name pair is a
     * valid template. A template is valid if it is among the common templates.
     *
     * @param name    The template name or "[archive]:[template name]" pair.
     */
    public boolean isValidTemplate(String name) {
        // Only common templates are searched, so a name that exists only for a specific Tomcat
        // version returns false.
        if (Template.hasArchiveName(name)) {
            name = Template.getTemplateNameFromArchiveAndTemplatePair(name);
        }
        for (Template template : getTemplates()) {
            if (template.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a set of valid template names for the given Tomcat instance major/minor version.
     *
     * @param version The major/minor version of the Tomcat instance.
     * @return The set of valid template names.
     */
    public Set<String> getValidTemplates(Version version) {
        // Templates are case sensitive so a sorted set that is also case sensitive is used.
        SortedSet<String> templateNames = new TreeSet<String>();
        // Common names go in first. A name present both commonly and for the version appears once,
        // since this is a set.
        templateNames.addAll(commonTemplates.keySet());

        String majorVersion = String.valueOf(version.getMajorVersion());
        String minorVersion = String.valueOf(version.getMinorVersion());

        // Versions with minor version 5 are keyed by major and minor together, e.g. "55"
        if (minorVersion.equals("5")) {
            majorVersion = String.format("%s%s", majorVersion, minorVersion);
        }

        // This key rule is repeated in getTemplates and must match the suffixes stored by the
        // constructor. For example, 5.5 gives "55" and 7.0 gives "7". If no map exists for the
        // version, only the common names are returned.
        Map<String, Template> majorTemplateMap = tomcatVersionTemplateMap.get(majorVersion);

        if (majorTemplateMap != null) {
            templateNames.addAll(majorTemplateMap.keySet());
        }
        // Callers get a read-only view and cannot add names to the result.
        return Collections.unmodifiableSortedSet(templateNames);
    }

    /**
     * Returns a comma delimited string of valid template names for the given Tomcat instance major/minor version.
     *
     * @param version The major/minor version of the Tomcat instance.
     * @return The valid template names as a comma delimited string.
     */
    public String getValidTemplatesString(Version version) {
        // Names come out sorted and comma separated, with "base" left out. For example, {"base",
        // "bio", "nio"} gives "bio, nio". If "base" is the only name, the result is empty.
        StringBuilder templatesBuilder = new StringBuilder();
        Iterator<String> templatesIterator = new TreeSet<String>(getValidTemplates(version)).iterator();
        while (templatesIterator.hasNext()) {
            String template = templatesIterator.next();

            // The "base" template should NOT be used so it should not be presented to the user as a valid option.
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
     * Returns the template with the specified name.
     *
     * @param name The name of the template to return.
     * @return template The template to return; <code>null</code> otherwise.
     */
    public Template getTemplate(String name) {
        // Only common templates are looked up, so a version-specific name returns null.
        return commonTemplates.get(name);
    }

    /**
     * Returns the common and specific templates for the given major/minor version.
     * The templates returned depend upon what major/minor version is run.
     * <ol>
     * <li>Common templates</li>
     * <li>Templates that are specific to the major/minor version</li>
     * </ol>
     *
     * @param name       The name of the common template
     * @param version    The Tomcat instance version; used to determine which specific template to use.
     * @return The common and specific templates for the given Tomcat version.
     */
    public List<Template> getTemplates(String name, Version version) {
        // The common template always comes first, then the version-specific one, so the list holds
        // zero, one or two entries.
        List<Template> templates = new ArrayList<Template>();
        addTemplateIfNotNull(commonTemplates.get(name), templates);

        String majorVersion = String.valueOf(version.getMajorVersion());
        String minorVersion = String.valueOf(version.getMinorVersion());

        // Versions with minor version 5 are keyed by major and minor together, e.g. "55"
        if (minorVersion.equals("5")) {
            majorVersion = String.format("%s%s", majorVersion, minorVersion);
        }

        // Uses the same key rule as getValidTemplates; e.g. 5.5 looks up "55".
        Map<String, Template> majorTemplateMap = tomcatVersionTemplateMap.get(majorVersion);
        if (majorTemplateMap != null) {
            addTemplateIfNotNull(majorTemplateMap.get(name), templates);
        }
        return templates;
    }

    private void addTemplateIfNotNull(Template template, List<Template> templates) {
        if (template != null) {
            templates.add(template);
        }
    }

    /**
     * Returns the common base template.
     *
     * @return The base template in its raw form.
     */
    public Template getBaseTemplate() {
        return commonTemplates.get(BASE_TEMPLATE);
    }

    /**
     * Returns the common and version specific base templates.
     *
     * @param version The version of the base template to be used to create a new instance.
     * @return The base template for the specific TC Runtime instance version.
     */
    public List<Template> getBaseTemplates(Version version) {
        return getTemplates(BASE_TEMPLATE, version);
    }

    /**
     * Adds any templates within the directory to this templates instance.
     *
     * @param customTemplatesDirectory The directory containing custom templates to add to this object.
     */
    public void addFromDirectory(File customTemplatesDirectory) {
        // Only the common templates of the loaded directory are copied. Version-specific ones
        // found there are not added. A custom template replaces any common template with the same
        // name.
        Templates templates = new StandardTemplatesFactory().create(customTemplatesDirectory);

        for (Template template : templates.getTemplates()) {
            commonTemplates.put(template.getName(), template);
        }
    }
    
    /**
     * Returns the live values view of the common map, not a copy.
     */
    private Collection<Template> getTemplates() {
    	return commonTemplates.values();
    }
}
