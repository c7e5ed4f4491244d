package com.velrerix.tcruntime.instance.internal.repository.xml;

import com.velrerix.tcruntime.instance.internal.versions.Version;

/**
 * A template of a template repository's metadata; the setters are named after its XML elements.
 * Templates are ordered by name, then version.
 */
public class Template implements Comparable<Template> {

	private String name;

	private String displayName;

	private Version templateVersion;

	private String compatibleVersion;

	private String edition;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public Version getTemplateVersion() {
		return templateVersion;
	}

	public void setTemplateVersion(Version templateVersion) {
		this.templateVersion = templateVersion;
	}

	public String getCompatibleVersion() {
		return compatibleVersion;
	}

	public void setCompatibleVersion(String compatibleVersion) {
		this.compatibleVersion = compatibleVersion;
	}

	public String getEdition() {
		return edition;
	}

	public void setEdition(String edition) {
		this.edition = edition;
	}

	/**
	 * @return 1 when this template's version is newer than the other's, 0 when the same, else -1
	 */
	public int compareVersionTo(Template other) {
		return Integer.signum(templateVersion.compareTo(other.templateVersion));
	}

	@Override
	public int compareTo(Template other) {
		int result = name.compareTo(other.name);
		return result == 0 ? compareVersionTo(other) : result;
	}
}
