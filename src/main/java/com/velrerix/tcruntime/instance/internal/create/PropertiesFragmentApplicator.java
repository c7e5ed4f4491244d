/*
 * Applies a .properties fragment from a template to the file of the same target path in the output
 * directory. The fragment text is read, passed through the origin applier with the template name,
 * and stripped of 'add.' prefixes at line starts. It is then written to a temporary file, which
 * PropertiesConfigurationFragmentApplicator merges into the target. I/O and configuration errors
 * are rethrown as FragmentApplicationFailedException.
 */
package com.velrerix.tcruntime.instance.internal.create;

import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderOriginApplier;
import com.velrerix.tcruntime.instance.internal.templates.Fragment;
import com.velrerix.tcruntime.instance.internal.util.FileUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.apache.commons.configuration.ConfigurationException;

/**
 * Fragment Applicator implementation for ".properties" files.
 */
final class PropertiesFragmentApplicator implements FragmentApplicator
{
    private static final String PROPERTIES_FILE_SUFFIX = ".properties";

    /**
     * MULTILINE makes ^ match at every line start, so 'add.port=1' on any line becomes 'port=1',
     * while an 'add.' later in a line is left alone.
     */
    private static final Pattern KEYWORD_ADD = Pattern.compile("^add\\.", Pattern.MULTILINE);

    private final IndentingPrintStream out;

    public PropertiesFragmentApplicator(IndentingPrintStream out)
    {
        this.out = out;
    }

    public boolean canApply(Fragment fragment)
    {
        // Matches on the target path suffix alone, case-sensitively, so '.PROPERTIES' does not
        // match.
        return fragment.getTargetPath().endsWith(PROPERTIES_FILE_SUFFIX);
    }

    public void applyFragment(Fragment fragment, String templateName, File outputDirectory,
        PropertyPlaceholderOriginApplier propertyPlaceholderOriginApplier)
        throws FragmentApplicationFailedException
    {
        out.println(String.format("Applying fragment '%s' to '%s'", fragment.getFragment()
            .getName(), fragment.getTargetPath()));

        // The temporary copy is a new private file with a unique name in java.io.tmpdir.
        File tempFragmentFile = null;

        try
        {
            tempFragmentFile = Files.createTempFile("tcs-template", ".properties").toFile();
            File targetFile = new File(outputDirectory, fragment.getTargetPath());

            String fileInput = FileUtils.readFile(fragment.getFragment());

            fileInput = propertyPlaceholderOriginApplier.applyOriginToPlaceholders(fileInput,
                templateName);

            // Strip the "add." prefix from keys at the start of each line
            fileInput = KEYWORD_ADD.matcher(fileInput).replaceAll("");

            FileUtils.writeFile(String.format("%n%s", fileInput), tempFragmentFile, false);

            PropertiesConfigurationFragmentApplicator.applyFragmentToTargetFile(tempFragmentFile,
                targetFile, out);
        }
        catch (IOException e)
        {
            throw new FragmentApplicationFailedException(e);
        }
        catch (ConfigurationException e)
        {
            throw new FragmentApplicationFailedException(e);
        }
        finally
        {
            // Null only when createTempFile failed. Otherwise the copy is removed on success and
            // on failure, and the result of delete is not checked.
            if (tempFragmentFile != null)
            {
                tempFragmentFile.delete();
            }
        }
    }
}
