/*
 * Dispatches instance commands such as create, list and upgrade: the first argument selects a
 * Command from a sorted map, the remaining arguments are passed to it, and the result decides exit
 * code 0 or 1. When a command succeeds and returns a directory, a line recording the full argument
 * list is appended to that directory's logs/tcruntime-instance.log before exiting. The default
 * constructor also loads a java.util.logging configuration file when one exists, and failures are
 * logged at FINE besides being printed. Because exit is protected, tests can override it, and the
 * second constructor injects the commands and streams and skips the logging setup.
 */
package com.velrerix.tcruntime.instance;

import com.velrerix.tcruntime.instance.internal.Command;
import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.UsageException;
import com.velrerix.tcruntime.instance.internal.ValidationException;
import com.velrerix.tcruntime.instance.internal.applytemplate.ApplyTemplateCommandFactory;
import com.velrerix.tcruntime.instance.internal.create.CreateCommandFactory;
import com.velrerix.tcruntime.instance.internal.list.ListCommandFactory;
import com.velrerix.tcruntime.instance.internal.modifyversion.ModifyVersionCommandFactory;
import com.velrerix.tcruntime.instance.internal.upgrade.UpgradeCommandFactory;
import com.velrerix.tcruntime.instance.internal.util.ScriptIdentityUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Dispatches instance management commands from the command line.
 */
public class TcRuntimeInstance {

    private static final Logger logger = Logger.getLogger(TcRuntimeInstance.class.getName());

    /**
     * Only the first argument is compared with "help", whereas -h and --help are searched for
     * across all arguments.
     */
    private static final String HELP = "help";
    private static final String HELP_SHORT = "-h";
    private static final String HELP_LONG = "--help";

    /**
     * In the default constructor this is a TreeMap, so the summary is alphabetical, running from
     * apply-template to upgrade.
     */
    private final Map<String, Command> commands;
    private final PrintStream out;
    private final PrintStream error;

    /**
     * The factories each build one Command at construction, before any argument is read.
     */
    TcRuntimeInstance() {
        commands = new TreeMap<String, Command>();
        commands.put("apply-template", new ApplyTemplateCommandFactory().create());
        commands.put("create", new CreateCommandFactory().create());
        commands.put("list", new ListCommandFactory().create());
        commands.put("modify-version", new ModifyVersionCommandFactory().create());
        commands.put("upgrade", new UpgradeCommandFactory().create());
        out = System.out;
        error = System.err;
        // setup logging
        String tcsLoggingConfigFileName = System.getProperty("com.velrerix.tcruntime.instance.logging.config.file", System.getProperty("user.home") + File.separator + ".pivotal/tcserver-logging.properties");
        // The path comes from the com.velrerix.tcruntime.instance.logging.config.file
        // property, or else ~/.pivotal/tcserver-logging.properties. A missing file leaves logging
        // unchanged and prints nothing.
        File tcsLoggingConfigFile = new File(tcsLoggingConfigFileName);
        // Calling exists first keeps an absent file silent; a file that exists but cannot be read
        // or parsed only prints a message, and construction still completes.
        if (tcsLoggingConfigFile.exists()) {
            // The try-with-resources closes the stream whether or not readConfiguration succeeds.
            try (InputStream tcsLoggingConfigFileStream = new FileInputStream(tcsLoggingConfigFile)) {
                LogManager.getLogManager().readConfiguration(tcsLoggingConfigFileStream);
            } catch (FileNotFoundException e) {
                error.println("Unable to configure logging.");
            } catch (IOException e) {
                error.println("Unable to configure logging.");
            } 
        } 
    }

    /**
     * This constructor leaves the logging configuration as it is and uses the given map's
     * iteration order for the summary.
     */
    TcRuntimeInstance(final Map<String, Command> commands, final PrintStream out, final PrintStream error) {
        this.commands = commands;
        this.out = out;
        this.error = error;
    }

    /**
     * Every branch ends with exit, and each later step assumes that exit has not returned, since
     * the branches are not chained with else.
     */
    final void run(final String[] args) {
        if (args.length == 0) {
            error.println(getSummary(commands));
            logger.fine("args is 0 length");
            exit(1);
        }
        String commandName = args[0];
        // A help flag anywhere in the list, as in "create foo --help", prints that command's usage
        // and skips execute.
        if (commands.containsKey(commandName) && containsHelpOption(args)) {
            out.println(commands.get(commandName).getUsage());
            exit(0);
        }
        if (commands.containsKey(commandName)) {
            Command command = commands.get(commandName);
            // The command name is dropped, so "list -i dir" becomes {"-i", "dir"} and a bare
            // command name becomes an empty array.
            String[] trimmedArguments = new String[args.length - 1];
            System.arraycopy(args, 1, trimmedArguments, 0, trimmedArguments.length);
            try {
                File outputDir = command.execute(trimmedArguments);
                // The audit line records the full args, including the command name. If execute
                // returns null, nothing is written.
                writeLog(outputDir, args);
                exit(0);
            } catch (UsageException e) {
                // A UsageException with a null message prints only the command usage.
                if (e.getMessage() != null) {
                    error.printf("%n%s failed. %s%n%n", commandName, e.getMessage());
                }
                logger.log(Level.FINE, e.getMessage(), e);
                error.println(command.getUsage());
                exit(1);
            } catch (ValidationException e) {
                error.printf("%s failed. %s%n", commandName, e.getMessage());
                logger.log(Level.FINE, e.getMessage(), e);
                exit(1);
            } catch (CommandExecutionFailedException e) {
                error.printf("%s failed. %s%n", commandName, e.getMessage());
                logger.log(Level.FINE, e.getMessage(), e);
                exit(1);
            } catch (IllegalArgumentException e) {
                error.printf("%s failed. %s%n", commandName, e.getMessage());
                logger.log(Level.FINE, e.getMessage(), e);
                exit(1);
            }
        }
        // This point is reached only when the first argument is not a command name. "help" alone
        // prints the summary to out, "help create" prints the create usage, and any other word
        // after it is reported as unknown.
        if (HELP.equals(commandName)) {
            if (args.length == 1) {
                out.println(getSummary(commands));
                exit(0);
            }
            String subCommandName = args[1];
            if (commands.containsKey(subCommandName)) {
                out.println(commands.get(subCommandName).getUsage());
                exit(0);
            }
            if (!commands.containsKey(subCommandName)) {
                error.printf("Unknown command %s%n", subCommandName);
                error.println(getSummary(commands));
                exit(1);
            }
        }
        error.println(getSummary(commands));
        exit(1);
    }

    private boolean containsHelpOption(String[] args) {
        List<String> argList = Arrays.asList(args);
        return argList.contains(HELP_SHORT) || argList.contains(HELP_LONG);
    }

    private String getSummary(final Map<String, Command> commands) {
        StringBuilder sb = new StringBuilder();
        sb.append("usage: ").append(ScriptIdentityUtils.getUsage());
        sb.append(String.format("%n"));
        sb.append(String.format("The tc Runtime Instance commands are:%n"));
        // With "apply-template" as the longest name, at 14 characters, the width becomes 17 and
        // the pattern becomes "   %-17s%s%n", which aligns every summary column.
        String lineFormat = String.format("   %%-%ds%%s%%n", getMaxCommandNameLength(commands.keySet()) + 3);
        for (Map.Entry<String, Command> entry : commands.entrySet()) {
            String line = String.format(lineFormat, entry.getKey(), entry.getValue().getSummary());
            sb.append(line);
        }
        sb.append(String.format("%n"));
        sb.append(String.format("See '%s help COMMAND' for more information on a specific command.%n", ScriptIdentityUtils.getScriptName()));
        return sb.toString();
    }

    /**
     * An empty set returns 0, which leaves a name column 3 characters wide.
     */
    private int getMaxCommandNameLength(Set<String> commandNames) {
        int maxLength = 0;
        for (String commandName : commandNames) {
            int commandNameLength = commandName.length();
            if (commandNameLength > maxLength) {
                maxLength = commandNameLength;
            }
        }
        return maxLength;
    }

    public static void main(String[] args) {
        new TcRuntimeInstance().run(args);
    }

    protected void exit(final int code) {
        System.exit(code);
    }

    /**
     * Attempts to write logs to the log folder 
     * under the specified instance.  Tries to fail
     * gracefully and log silently with a message to the
     * console
     * 
     * @param dirForInstance the directory of the instance that will be written into
     * @param args arguments to the command that was just ran
     */    
    private void writeLog(final File dirForInstance, String[] args) {
        
        // A null directory means the command produced no instance directory to audit, so nothing
        // is logged and nothing is printed.
        if (dirForInstance == null) return;

        File logDir = new File(dirForInstance + File.separator + "logs");
        // This notice goes to System.out and not to the out field, so an injected stream does not
        // capture it.
        if (!logDir.exists())  {
            System.out.println("Unable to write audit log, " + logDir.toString() + " doesn't exist");
            return;
        }
        
        StringBuilder builder = new StringBuilder();
        // Each argument is followed by a space, so "create myinst" is recorded as "create myinst "
        // with a trailing space.
        for (String s : args) {
            builder.append(s).append(" ");
        }
        
        Writer writer = null;        
        try {
            // Opening with append set to true adds to any existing log file, creating it if
            // absent, and UTF-8 encoding is fixed whatever the platform default is.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logDir.toString() + File.separator + "tcruntime-instance.log", true), "utf-8"));
            Date date = new Date();
            // The timestamp uses Date.toString in the JVM's default time zone, and "\r\n" ends
            // each entry on every operating system.
            writer.append(date.toString()).append(" ran with arguments: ").append(builder.toString()).append("\r\n");
        } catch (IOException e) {
            // failures to write the audit log are ignored
        } finally {
            // Closing is what flushes the BufferedWriter, so the entry reaches the file only here;
            // a failure while closing is logged at FINE and does not change the exit code.
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception ex) {
                logger.log(Level.FINE, ex.getMessage() , ex);
            }            
        }
        
    }    
 
}
