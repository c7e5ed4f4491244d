/*
 * Merges an XML fragment from the template into the matching file already present in the output
 * directory. canApply selects fragments by their target extension. applyFragment logs the step,
 * reads the fragment, tags its property placeholders with the template name and hands the text to
 * the transformer. Any failure is rethrown as FragmentApplicationFailedException.
 */
package com.velrerix.tcruntime.instance.internal.templates;

import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderOriginApplier;
import com.velrerix.tcruntime.instance.internal.util.FileUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.xml.StandardXmlTransformer;

import java.io.File;

/**
 * A {@link FragmentApplicator} that merges an XML fragment, such as conf/server-fragment.xml, into
 * its target, such as conf/server.xml.
 */
public final class XmlFragmentApplicator implements FragmentApplicator {

    private static final String XML_FILE_SUFFIX = ".xml";

    private final IndentingPrintStream out;

    private final StandardXmlTransformer xmlTransformer;

    public XmlFragmentApplicator(IndentingPrintStream out, StandardXmlTransformer xmlTransformer) {
        this.out = out;
        this.xmlTransformer = xmlTransformer;
    }

    @Override
    public boolean canApply(Fragment fragment) {
        // Tests the target path rather than the fragment file, so a fragment targeting
        // conf/logging.properties is left to another applicator.
        return fragment.getTargetPath().endsWith(XML_FILE_SUFFIX);
    }

    @Override
    public void applyFragment(Fragment fragment, String templateName, File outputDirectory,
            PropertyPlaceholderOriginApplier propertyPlaceholderOriginApplier) throws FragmentApplicationFailedException {
        out.println(String.format("Applying fragment '%s' to '%s'", fragment.getFragment().getName(),
                fragment.getTargetPath()));
        try {
            // Placeholders are tagged before merging, so the merged file records which template
            // each one came from.
            String fragmentXml = propertyPlaceholderOriginApplier.applyOriginToPlaceholders(
                    FileUtils.readFile(fragment.getFragment()), templateName);
            // The target path is resolved against the output directory, not the template root, so
            // the merge edits the instance's copy.
            xmlTransformer.transform(new File(outputDirectory, fragment.getTargetPath()), fragmentXml);
        } catch (Exception e) {
            throw new FragmentApplicationFailedException(e);
        }
    }
}
