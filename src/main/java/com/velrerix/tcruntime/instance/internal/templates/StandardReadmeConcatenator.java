/*
 * Appends one template's README section to a target file, first creating the target's parent
 * directories. Each section is a 120-character row of '=' and a 'Template:' line, followed by the
 * source lines if the source exists. Repeated calls therefore build one combined file. Output is
 * flushed and synced before both streams are closed.
 */
package com.velrerix.tcruntime.instance.internal.templates;

import com.velrerix.tcruntime.instance.internal.util.IoUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

public final class StandardReadmeConcatenator implements ReadmeConcatenator
{
    public void concatenate(String templateName, File source, File target) throws IOException
    {
        // The target must have a parent path, since getParentFile is used directly, and this step
        // must come first because FileOutputStream does not create missing folders.
        createDirectories(target.getParentFile());

        BufferedReader input = null;
        BufferedWriter output = null;

        try
        {
            FileOutputStream outputStream = new FileOutputStream(target, true);
            output = new BufferedWriter(new OutputStreamWriter(outputStream));

            writeHeader(templateName, output);

            if (source.exists())
            {
                input = new BufferedReader(new FileReader(source));

                String line;

                while ((line = input.readLine()) != null)
                {
                    // Each line is rewritten with the platform line separator, whatever line
                    // endings the source used.
                    output.write(String.format("%s%n", line));
                }
            }

            output.flush();
            // Forces the written bytes to the storage device before returning.
            outputStream.getFD().sync();
        }
        finally
        {
            IoUtils.closeQuietly(input, output);
        }
    }

    private void writeHeader(String templateName, BufferedWriter output) throws IOException
    {
        for (int i = 0; i < 120; i++)
        {
            output.write('=');
        }

        output.write(String.format("%n"));

        output.write(String.format("Template: %s%n", templateName));
    }

    private void createDirectories(File targetDir) throws IOException
    {
        if (!targetDir.exists())
        {
            if (!targetDir.mkdirs())
            {
                throw new IOException("Failed to create directory '" + targetDir + "'");
            }
        }
    }
}
