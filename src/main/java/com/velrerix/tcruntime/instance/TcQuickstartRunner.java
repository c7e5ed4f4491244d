package com.velrerix.tcruntime.instance;

import com.velrerix.tcruntime.instance.internal.util.FileUtils;
import com.velrerix.tcruntime.instance.internal.util.OsFamily;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;

/**
 * This class provides a convenience mechanism for interactively creating instances for common templates.
 *
 */
public class TcQuickstartRunner {

    private static final String SPACE = " ";

    /**
     * One scanner for all questions: a scanner reads ahead, so a new one per question would lose
     * the answers already buffered by the previous one.
     */
    private final Scanner scanner = new Scanner(System.in, "UTF-8");

    /**
     * Prints the prompt with the default filled into its %s and reads one line. The default is
     * returned only when that line is exactly empty, so a whitespace-only answer is kept as typed.
     * With no line available the default is returned, and with no default an IOException ends the run.
     */
    private String getUserInput(final String messageToUser, final String defaultValue) throws IOException {
        String userInput = "";
        System.out.println(String.format(messageToUser, defaultValue));
        if (scanner.hasNextLine()) {
            userInput = scanner.nextLine();
        } else if (defaultValue == null) {
            throw new IOException("No answer: standard input has ended");
        }
        if (defaultValue != null && userInput.equals("")) {
            userInput = defaultValue;
        }
        return userInput;
    }

    private boolean doesInstanceExist(final String instanceDirectory, final String instanceName) {
        return new File(instanceDirectory, instanceName).isDirectory();
    }

    private boolean doesDirectoryExist(final String directory) {
        return new File(directory).isDirectory();
    }

    final void run() throws IOException {
        String defaultInstanceDirectory = System.getProperty("default.instance.directory");
        /* Ask the user for the location in which to create the instance */
        String userSpecifiedInstanceDirectory = getUserInput("Please specify the directory to install the instance: [default: %s] ", defaultInstanceDirectory);
        /* Keep asking until we receive an instance directory that exists */
        while (!doesDirectoryExist(userSpecifiedInstanceDirectory)) {
            userSpecifiedInstanceDirectory = getUserInput("Directory '" + userSpecifiedInstanceDirectory.replace("%", "%%") + "' does not exist. Please try a different directory location: [default: %s] ", defaultInstanceDirectory);
        }
        /* Default the instance name to EXAMPLE-INSTANCE */
        String instanceName = getUserInput("Please enter a name for the instance: [default: %s] ", "EXAMPLE-INSTANCE");
        // Only the first name answer gets this whitespace check. Answers in the retry loop below
        // fall back to the default only when they are empty.
        if (instanceName.trim().equals("")) {
            instanceName = "EXAMPLE-INSTANCE";
        }
        /* Keep asking until we enter a name that doesn't exist */
        while (doesInstanceExist(userSpecifiedInstanceDirectory, instanceName)) {
            instanceName = getUserInput("Instance name '" + instanceName.replace("%", "%%") + "' already exists. Please try a different name: [default: %s] ", "EXAMPLE-INSTANCE");
        }
        String startInstanceResponse = getUserInput("Would you like to install and start the service for instance '" + instanceName.replace("%", "%%") + "' after it is created (Y/N)? [default: %s] ", "N");
        if ("Y".equalsIgnoreCase(startInstanceResponse)) {
            // The marker file goes in the default directory, not the chosen one, and is written
            // before the instance exists.
            FileUtils.writeFile(userSpecifiedInstanceDirectory, new File(defaultInstanceDirectory, instanceName + "-install.tmp"), false);
        }
        TcRuntimeInstance tcRuntimeInstance = new TcRuntimeInstance();
        String[] args = {"create", "--interactive", "--instances-directory", userSpecifiedInstanceDirectory, 
                         "-t", "nio", "-t", "nio-ssl", instanceName};
        // This string is only printed for the user. The instance is created by the direct call
        // below, not by running the script.
        StringBuilder commandLine = new StringBuilder();
        commandLine.append(defaultInstanceDirectory).append(File.separator)
            .append("tcruntime-instance").append(OsFamily.current().equals(OsFamily.WINDOWS) ? ".bat" : ".sh")
            .append(SPACE);
        for (String arg : args) {
            commandLine.append(arg).append(SPACE);
        }
        System.out.println("Creating instance with common templates nio and nio-ssl with the command: ");
        System.out.println("   " + commandLine);
        // TcRuntimeInstance.run ends every path in System.exit, so nothing after this call runs.
        tcRuntimeInstance.run(args);
    }

    public static final void main(String[] args) {
        try {
            new TcQuickstartRunner().run();
        } catch (IOException e) {
            System.err.println("Error: " + e.getMessage());
        }
    }
}
