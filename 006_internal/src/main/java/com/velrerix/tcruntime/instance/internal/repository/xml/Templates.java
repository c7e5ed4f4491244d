/*
 * Holds a list of parsed manifest templates, finds them by name or display name, and checks them
 * against the server's major.minor version and edition from TcsVersionUtils. Lookups scan the list
 * in order, so the first match wins. getTemplatesForTcsVersion and getLatestTemplate both rely on
 * isTemplateCompatibleWithTcsVersion.
 */
package com.velrerix.tcruntime.instance.internal.repository.xml;

import com.velrerix.tcruntime.instance.internal.util.TcsVersionFailedException;
import com.velrerix.tcruntime.instance.internal.util.TcsVersionUtils;

import java.util.ArrayList;
import java.util.List;

public class Templates {

	private final List<Template> templates = new ArrayList<Template>();

	public Templates() {
    }

    public Templates(List<Template> templates) {
        setTemplates(templates);
    }

    public List<Template> getTemplates() {
        return templates;
    }

    /**
     * Replaces the contents instead of appending: the list is cleared and refilled, so later
     * changes to the passed list do not show here.
     */
    public void setTemplates(List<Template> templates) {
        this.templates.clear();
        this.templates.addAll(templates);
    }

    public boolean contains(String name) {
        for (Template template : templates) {
            if (template.getName().equals(name) || (null != template.getDisplayName() && template.getDisplayName().equals(name))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first template in list order whose name, or display name when set, equals the
     * argument; returns null when none does.
     */
    public Template getTemplate(String name) {
        for (Template template: templates) {
            if (template.getName().equals(name) || (null != template.getDisplayName() && template.getDisplayName().equals(name))) {
                return template;
            }
        }
        return null;
    }

    /**
     * Keeps compatible templates in list order and skips any whose name is already present as a
     * name or display name, so the first compatible entry for each name wins.
     */
    public Templates getTemplatesForTcsVersion() throws TcsVersionFailedException {
    	Templates filteredTemplates = new Templates();
        for (Template template: templates) {
        	if (isTemplateCompatibleWithTcsVersion(template) && !filteredTemplates.contains(template.getName())) {
        		filteredTemplates.add(template);
        	}
        }
        return filteredTemplates;
    }

    private void add(Template template) {
    	templates.add(template);
    }

    public boolean isTemplateCompatibleWithTcsVersion(Template template) throws TcsVersionFailedException {
    	String tcsMajorMinor = TcsVersionUtils.getTcsMajorMinorVersion();
        String edition = TcsVersionUtils.getEdition();

    	String compatibleVersion = template.getCompatibleVersion();
    	String versionEdition = template.getEdition();

    	// An edition of "all", in any letter case, fits every edition; any other value must equal
    	// the server edition exactly.
    	if (!versionEdition.toLowerCase().equals("all")) {
    		if (!edition.equals(versionEdition)) {
    			return false;
    		}
    	}

    	// Strips one optional bracket at each end, then splits on commas. For example,
    	// "[2.9,3.0.1]" gives "2.9" and "3.0.1"; with a major.minor of "3.0", "3.0.1" matches
    	// because the check is a prefix match.
    	String[] compatibleVersions;
    	if (compatibleVersion.startsWith("[")) {
    		compatibleVersion = compatibleVersion.substring(1);
    	}
    	if (compatibleVersion.endsWith("]")) {
    		compatibleVersion = compatibleVersion.substring(0, compatibleVersion.length()-1);
    	}
		compatibleVersions = compatibleVersion.split(",");

    	boolean compatible = false;
    	for (String version : compatibleVersions) {
    		if (version.startsWith(tcsMajorMinor)) {
    			compatible = true;
    			break;
    		}
    	}

    	return compatible;
    }

    public Template getLatestTemplate(String name) throws TcsVersionFailedException {
    	Template latestTemplate = null;

    	for (Template template: templates) {
    		if (isTemplateCompatibleWithTcsVersion(template) && (name.equals(template.getName()) || name.equals(template.getDisplayName()))) {
    			// The first compatible match is taken as it is; a later match replaces it only
    			// when compareVersionTo returns 1.
    			if (latestTemplate == null || !(latestTemplate.getName().equals(name) || latestTemplate.getDisplayName().equals(name))) {
    				latestTemplate = template;
    				continue;
    			}
            	int compare = template.compareVersionTo(latestTemplate);
            	if (compare == 1) {
            		latestTemplate = template;
            	}
    		}
    	}

    	return latestTemplate;
    }
}
