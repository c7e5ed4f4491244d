/*
 * Runs a console dialogue that asks for an install directory, an instance name and whether to
 * start the service, asking again until the directory exists and no directory of that name is in
 * it. Every prompt goes through getUserInput, which fills the prompt with a default and uses that
 * default on an empty reply. A Y answer writes a marker file first. The create arguments are then
 * printed as a script command line and passed to TcRuntimeInstance.run.
 */
package com.velrerix.tcruntime.instance;

import com.velrerix.tcruntime.instance.internal.util.FileUtils;
import com.velrerix.tcruntime.instance.internal.util.OsFamily;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;

public class TcQuickstartRunner
{
    private static final String SPACE = " ";

    /**
     * One scanner for all questions: a scanner reads ahead, so a new one per question would lose
     * the answers it had already buffered.
     */
    private final Scanner scanner = new Scanner(System.in);

    /**
     * An empty reply becomes the default when one is given. A reply of spaces is returned as
     * typed, and with a null default an empty reply stays empty.
     */
    private String getUserInput(String messageToUser, String defaultValue) throws IOException
    {
        String userInput = "";

        // The prompt is a format string, so a literal % coming from a caller must arrive doubled;
        // a null default prints as 'null'.
        System.out.println(String.format(messageToUser, defaultValue));

        userInput = scanner.nextLine();

        if (defaultValue != null && userInput.equals(""))
        {
            userInput = defaultValue;
        }

        return userInput;
    }

    private boolean doesInstanceExist(String instanceDirectory, String instanceName)
    {
        return (new File(instanceDirectory, instanceName)).isDirectory();
    }

    private boolean doesDirectoryExist(String directory)
    {
        return (new File(directory)).isDirectory();
    }

    final void run() throws IOException
    {
        String defaultInstanceDirectory = System
            .getProperty("default.instance.directory");

        String userSpecifiedInstanceDirectory = getUserInput(
            "Please specify the directory to install the instance: [default: %s] ",
            defaultInstanceDirectory);

        // Repeats until an existing directory is entered, with % doubled so the path prints
        // literally, e.g. 'a%b' is sent as 'a%%b' and shows as 'a%b'.
        while (!doesDirectoryExist(userSpecifiedInstanceDirectory))
        {
            userSpecifiedInstanceDirectory = getUserInput("Directory '"
                + userSpecifiedInstanceDirectory.replace("%", "%%")
                + "' does not exist. Please try a different directory location: [default: %s] ",
                defaultInstanceDirectory);
        }

        String instanceName = getUserInput("Please enter a name for the instance: [default: %s] ",
            "EXAMPLE-INSTANCE");

        // An empty reply has already become the default, so only a whitespace-only reply reaches
        // this replacement.
        if (instanceName.trim().equals(""))
        {
            instanceName = "EXAMPLE-INSTANCE";
        }

        while (doesInstanceExist(userSpecifiedInstanceDirectory, instanceName))
        {
            instanceName = getUserInput("Instance name '"
                + instanceName.replace("%", "%%")
                + "' already exists. Please try a different name: [default: %s] ",
                "EXAMPLE-INSTANCE");
        }

        String startInstanceResponse = getUserInput("Would you like to install and start the service for instance '"
            + instanceName.replace("%", "%%") + "' after it is created (Y/N)? [default: %s] ", "N");

        // Any reply other than y or Y, including the default N, skips the marker file.
        if ("Y".equalsIgnoreCase(startInstanceResponse))
        {
            // Marker file holding the instance directory, picked up by the calling script
            FileUtils.writeFile(userSpecifiedInstanceDirectory, new File(
                defaultInstanceDirectory, instanceName + "-install.tmp"), false);
        }

        TcRuntimeInstance tcRuntimeInstance = new TcRuntimeInstance();

        String[] args = new String[]
        { "create", "--interactive", "--instance-directory", userSpecifiedInstanceDirectory, "-t",
                "bio", "-t", "bio-ssl", instanceName };

        StringBuilder commandLine = new StringBuilder();

        // Built only for display: the launcher under the default directory, .bat on Windows and
        // .sh elsewhere, then each argument unquoted and followed by a space.
        commandLine
            .append(defaultInstanceDirectory)
            .append(File.separator)
            .append("tcruntime-instance")
            .append(OsFamily.current().equals(OsFamily.WINDOWS) ? ".bat" : ".sh")
            .append(SPACE);

        for (String arg : args)
        {
            commandLine.append(arg).append(SPACE);
        }

        System.out
            .println("Creating instance with common templates bio and bio-ssl with the command: ");

        System.out.println("   " + commandLine);

        // Creation runs in this process with the same arguments as printed, not by running the
        // printed command.
        tcRuntimeInstance.run(args);
    }

    public static final void main(String[] args)
    {
        try
        {
            new TcQuickstartRunner().run();
        }
        catch (IOException e)
        {
            System.err.println("Error: " + e.getMessage());
        }
    }
}
