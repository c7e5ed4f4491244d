/*
 * Keeps templates in a TreeSet, so iteration follows Template's natural ordering and entries that
 * compare equal are stored once. Lookups match a query against either the name or the display
 * name. isTemplateCompatibleWithTcsVersion is the shared filter, checking a template against the
 * version and edition reported by TcsVersionUtils. getTemplatesForTcsVersion uses it to build a
 * new Templates with the first compatible entry per name, and getLatestTemplate uses it before
 * picking the highest version among the matches.
 */
package com.velrerix.tcruntime.instance.internal.repository.xml;

import com.velrerix.tcruntime.instance.internal.util.TcsVersionUtils;
import com.velrerix.tcruntime.instance.internal.versions.Version;
import com.velrerix.tcruntime.instance.internal.versions.VersionException;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class Templates {
	/**
	 * A TreeSet with no comparator, so Template's compareTo decides both the order and which
	 * entries count as duplicates.
	 */
	private final SortedSet<Template> templates = new TreeSet<Template>();
	
	public Templates() {}

	public Templates(List<Template> templates) {
		this.setTemplates(templates);
	}

	public SortedSet<Template> getTemplates() {
		return templates;
	}

	public void setTemplates(List<Template> templates) {
		this.templates.clear();
		this.templates.addAll(templates);
	}
	
	/**
	 * A match on either the name or a non-null display name is enough.
	 */
	public boolean contains(String name) {
		for (Template template : templates) {
			if (template.getName().equals(name) || (template.getDisplayName() != null && template.getDisplayName().equals(name))) {
				return true;
			}
		}
		return false;
	}

	public Template getTemplate(String name) {
		for (Template template : templates) {
			if (template.getName().equals(name) || (template.getDisplayName() != null && template.getDisplayName().equals(name))) {
				return template;
			}
		}
		return null;
	}
	
	public Templates getTemplatesForTcsVersion() throws VersionException {
		Templates versionSpecificTemplates = new Templates();
		for (Template template : templates) {
			if (isTemplateCompatibleWithTcsVersion(template)) {
				// contains also checks display names, so an entry is skipped when its name equals
				// the name or display name of one already kept; earlier entries in sort order win.
				if (!versionSpecificTemplates.contains(template.getName())) {
					versionSpecificTemplates.add(template);
				}
			}
		}
		
		return versionSpecificTemplates;
	}

	private void add(Template template) {
		templates.add(template);
	}
	
	public boolean isTemplateCompatibleWithTcsVersion(Template template) throws VersionException {
		Version tcsVersion = TcsVersionUtils.getTcsVersion();
		String tcsEdition = TcsVersionUtils.getEdition();
		
		String compatibleVersion = template.getCompatibleVersion();
		String edition =  template.getEdition();
		
		// An edition of "all", in any letter case, accepts every edition; any other edition must
		// match exactly.
		if (!edition.toLowerCase().equals("all") && !(tcsEdition.equals(edition))) {
			return false;
		}
		
		// Example: "[3.0,3.1]" becomes "3.0" and "3.1" after the brackets are stripped and the
		// string is split, and a version whose string is "3.1.2" then matches by prefix.
		if(compatibleVersion.startsWith("[")) {
			compatibleVersion = compatibleVersion.substring(1);
		}
		
		if(compatibleVersion.endsWith("]")) {
			compatibleVersion = compatibleVersion.substring(0, compatibleVersion.length()-1);
		}
		
		String[] compatibleVersions = compatibleVersion.split(",");
		for(String version : compatibleVersions) {
			if (tcsVersion.toString().startsWith(version)) {
				return true;
			}
		}
		return false;
		
	}
	
	public Template getLatestTemplate(String name) throws VersionException {
		Template template = null;
		for (Template next : templates) {
			
			if( isTemplateCompatibleWithTcsVersion(next) && (name.equals(next.getName()) || name.equals(next.getDisplayName())) ) {
				// Takes next when nothing is picked yet; otherwise it replaces the current pick
				// only when compareVersionTo returns exactly 1. The result stays null if no
				// compatible template matches.
				if (template == null || 
						(!template.getName().equals(name) && !template.getDisplayName().equals(name))) {
					template = next;
				} else {
					if (next.compareVersionTo(template) == 1) {
						template = next;
					}
				}
			}
		}
		
		return template;
	}
}
