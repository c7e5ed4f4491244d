/*
 * Contract for producing an instance's SSL artifacts from a template, a placeholder origin applier
 * and a properties source.
 */
package com.velrerix.tcruntime.instance.internal.create.ssl;

import com.velrerix.tcruntime.instance.internal.properties.PropertiesSource;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderOriginApplier;
import com.velrerix.tcruntime.instance.internal.templates.Template;

import java.io.File;

public interface SslArtifactFactory {

	/**
	 * It declares only SslArtifactCreationFailedException, so implementations must wrap any other
	 * checked failure in it.
	 */
	void createSslArtifacts(File instanceDirectory, Template template,
			PropertyPlaceholderOriginApplier propertyPlaceholdersOriginApplier, PropertiesSource propertiesSource)
			throws SslArtifactCreationFailedException;

}
