/*
 * Merges a .properties fragment into its target file. The fragment text is read and its
 * placeholders are tagged with the template name. A leading "add." is then removed from every
 * line, so "add.port=8080" becomes "port=8080". The result is written with a leading newline into
 * a temporary file, and PropertiesConfigurationFragmentApplicator merges that file into the target
 * under the output directory. The temporary file is deleted afterwards, whether the merge succeeds
 * or fails.
 */
package com.velrerix.tcruntime.instance.internal.templates;

import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderOriginApplier;
import com.velrerix.tcruntime.instance.internal.util.FileUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.commons.configuration.ConfigurationException;

/**
 * A {@link FragmentApplicator} that applies `.properties` files.
 */
public final class PropertiesFragmentApplicator implements FragmentApplicator {

    private static final String PROPERTIES_FILE_SUFFIX = ".properties";

    // pattern that matches leading 'add.' strings
    private static final Pattern KEYWORD_ADD = Pattern.compile("^add\\.", Pattern.MULTILINE);

    private final IndentingPrintStream out;

    /**
     * Creates a new instance
     */
    public PropertiesFragmentApplicator(IndentingPrintStream out) {
        this.out = out;
    }

    public boolean canApply(Fragment fragment) {
        // A plain suffix check: "conf/catalina.properties" matches, but "catalina.properties.bak"
        // does not.
        return fragment.getTargetPath().endsWith(PROPERTIES_FILE_SUFFIX);
    }

    public void applyFragment(Fragment fragment, String templateName, File outputDirectory,
            PropertyPlaceholderOriginApplier propertyPlaceholderOriginApplier) throws FragmentApplicationFailedException {
        out.println(String.format("Applying fragment '%s' to '%s'", fragment.getFragment().getName(),
                fragment.getTargetPath()));

        File tempFragmentFile = null;
        try {
            // Created in the default temp directory; the suffix has no dot, so names end in "tmp".
            tempFragmentFile = File.createTempFile("tcs-template", "tmp");
            File targetFile = new File(outputDirectory, fragment.getTargetPath());

            String fileInput = FileUtils.readFile(fragment.getFragment());

            // The template name is passed so the applier can record which template each
            // placeholder came from.
            fileInput = propertyPlaceholderOriginApplier.applyOriginToPlaceholders(fileInput, templateName);

            // Remove leading 'add.' strings from each line
            fileInput = KEYWORD_ADD.matcher(fileInput).replaceAll("");

            // Prepend a newline - so that the added content is not merged into the last
            // line in the target file
            FileUtils.writeFile(String.format("%n%s", fileInput), tempFragmentFile, false);

            // The temporary file, not the original fragment, is merged, so the tagged and stripped
            // text is what reaches the target.
            PropertiesConfigurationFragmentApplicator.applyFragmentToTargetFile(tempFragmentFile, targetFile, out);
        }
        catch (IOException e) {
            throw new FragmentApplicationFailedException(e);
        }
        catch (ConfigurationException e) {
            // Configuration errors from the merge are wrapped the same way as I/O errors, keeping
            // the cause.
            throw new FragmentApplicationFailedException(e);
        }
        finally {
            // Null when createTempFile itself failed; the result of delete is not checked.
            if (tempFragmentFile != null) {
                tempFragmentFile.delete();
            }
        }
    }
}
