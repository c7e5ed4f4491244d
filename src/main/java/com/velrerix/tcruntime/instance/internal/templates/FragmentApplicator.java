/*
 * Interface for merging a fragment into an instance file. StandardTemplateApplicator picks the
 * first applicator whose canApply accepts the fragment, then calls applyFragment on it.
 */
package com.velrerix.tcruntime.instance.internal.templates;

import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderOriginApplier;

import java.io.File;

public interface FragmentApplicator {

    boolean canApply(Fragment fragment);

    void applyFragment(Fragment fragment, String templateName, File outputDirectory,
            PropertyPlaceholderOriginApplier propertyPlaceholderOriginApplier) throws FragmentApplicationFailedException;
}
