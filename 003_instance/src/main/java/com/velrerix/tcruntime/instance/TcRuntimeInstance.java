/*
 * Dispatches a command-line invocation to one of a set of named subcommands and turns the outcome
 * into a process exit status. run checks its arguments in a fixed order: no arguments, a
 * registered command with a help flag, a registered command to execute, and finally the word
 * 'help'. Depending on the case, it prints a command's usage or a summary of all commands.
 * getSummary builds that summary and pads names to a shared width from getMaxCommandNameLength.
 * Output goes to the out and error streams held by the instance, and each handled case ends in a
 * call to exit.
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

import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class TcRuntimeInstance {
    
    /**
     * Word given as the first argument to ask for the summary or, when followed by a command name,
     * for that command's usage.
     */
    private static final String HELP = "help";
    // Short option for help
    static final String HELP_SHORT = "-h";
    // Long option for help
    static final String HELP_LONG = "--help";
    
    /**
     * Command name to command; the default constructor uses a TreeMap, so the names are listed in
     * alphabetical order in the summary.
     */
    private final Map<String, Command> commands;
    private final PrintStream out;

    private final PrintStream error;

    /**
     * Registers the five built-in commands, each made by its own factory, and writes to the
     * process's standard output and error streams.
     */
    TcRuntimeInstance() {
        this.commands = new TreeMap<String, Command>();
        this.commands.put("apply-template", new ApplyTemplateCommandFactory().create());
        this.commands.put("create", new CreateCommandFactory().create());
        this.commands.put("list", new ListCommandFactory().create());
        this.commands.put("modify-version", new ModifyVersionCommandFactory().create());
        this.commands.put("upgrade", new UpgradeCommandFactory().create());
        this.out = System.out;
        this.error = System.err;
    }

    /**
     * Takes the command map and both streams as given, so a caller can supply its own commands and
     * capture the output; the map's own iteration order then decides the summary order.
     */
    TcRuntimeInstance(Map<String, Command> commands, PrintStream out, PrintStream error) {
        this.commands = commands;
        this.out = out;
        this.error = error;
    }

    /**
     * Each branch ends with exit and relies on it not returning, since otherwise the checks after
     * it would also run.
     */
    final void run(String[] args) {

        // Display the summary of args and exit with status = 1 if there are no
        // args.
        if (args.length == 0) {
            this.error.println(getSummary(this.commands));
            exit(1);
        }
        // The 1st argument should be a command name
        String commandName = args[0];

        // Show command help if command & and help flag
        if (this.commands.containsKey(commandName) && containsHelpOption(args)) {
            // The help flag may appear anywhere among the arguments, so 'create foo --help' prints
            // create's usage instead of running create.
            this.out.println(this.commands.get(commandName).getUsage());
            exit(0);
        }

        // Execute the command if it exists
        if (this.commands.containsKey(commandName)) {

            Command command = this.commands.get(commandName);
            // Create args for the command by removing the command name
            String[] trimmedArguments = new String[args.length - 1];
            // Drops the command name: ['create', 'x', 'y'] becomes ['x', 'y'], and a lone command
            // name gives an empty array.
            System.arraycopy(args, 1, trimmedArguments, 0, trimmedArguments.length);
            try {
                command.execute(trimmedArguments);
                exit(0);
            } catch (UsageException e) {
                // A UsageException prints the command's full usage rather than a message;
                // exceptions other than the three caught here leave run without any exit call.
                this.error.println(command.getUsage());
                exit(1);
            } catch (ValidationException e) {
                // Validation and execution failures share one format, for example 'create failed.
                // <message>', and both exit with status 1.
                this.error.printf("%s failed. %s%n", commandName, e.getMessage());
                exit(1);
            } catch (CommandExecutionFailedException e) {
                this.error.printf("%s failed. %s%n", commandName, e.getMessage());
                exit(1);
            }
        }

        // Process help
        if (HELP.equals(commandName)) {
            // No command so output tc Runtime Instance summary including
            // synopsis
            if (args.length == 1) {
                // 'help' alone counts as a successful request, so the summary goes to out with
                // status 0, unlike the no-argument case, which uses the error stream and status 1.
                this.out.println(getSummary(this.commands));
                exit(0);
            }
            // 2nd arg should be command name
            String subCommandName = args[1];
            // Output to console if sub-command was found
            if (HELP.equals(commandName) && this.commands.containsKey(subCommandName)) {
                this.out.println(this.commands.get(subCommandName).getUsage());
                exit(0);
            }
            // Output error and list of commands if sub-command was not found
            if (HELP.equals(commandName) && !this.commands.containsKey(subCommandName)) {
                // An unknown name after 'help' is treated as a usage error: the summary goes to
                // the error stream and the status is 1.
                this.error.println(getSummary(this.commands));
                exit(1);
            }

        }

        // Reached for any first argument that is neither a registered command nor 'help', such as
        // a misspelled name or a bare -h.
        this.error.println(getSummary(this.commands));
        exit(1);

    }

    // Return true if the args contains an option for help
    private final boolean containsHelpOption(String[] args) {
        // Scans the whole array, the command name included, for either spelling of the flag.
        List<String> argList = Arrays.asList(args);
        if (!argList.contains(HELP_SHORT) && !argList.contains(HELP_LONG)) {
            return false;
        }
        return true;
    }

    private String getSummary(Map<String, Command> commands) {
        StringBuilder sb = new StringBuilder();

        sb.append("usage: ").append(ScriptIdentityUtils.getUsage());
        sb.append(String.format("%n"));
        sb.append(String.format("The tc Runtime Instance commands are:%n"));

        // Format each line of the command list.
        String lineFormat = String.format("   %%-%ds%%s%%n", getMaxCommandNameLength(commands.keySet()) + 3);
        // The format puts a three-space indent before each name and pads it to the longest name
        // plus three. With the default commands the longest is 'apply-template' (14 characters),
        // which gives '   %-17s%s%n', so every summary text starts in the same column.
        for (Map.Entry<String, Command> entry : commands.entrySet()) {
            String line = String.format(lineFormat, entry.getKey(), entry.getValue().getSummary());
            sb.append(line);
        }
        sb.append(String.format("%n"));
        sb.append(String.format("See '%s help COMMAND' for more information on a specific command.%n",
                ScriptIdentityUtils.getScriptName()));
        return sb.toString();
    }

    /**
     * Returns 0 for an empty set, which leaves a padding width of 3.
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

    public static final void main(String[] args) {
        new TcRuntimeInstance().run(args);
    }

    /**
     * Ends the JVM with the given status; overriding it changes how run finishes, and run then
     * continues past the call.
     */
    protected void exit(int code) {
        System.exit(code);
    }

}
