/*
 * Reads a command line, runs the management command named by its first word with the remaining
 * words, and turns the outcome into exit code 0 or 1. The commands map links each typed name to
 * its Command, and run consults it for execution, for usage text and for the summary built by
 * getSummary. Usage and help requested on purpose go to out, while failures and unknown input go
 * to error. Because exit is protected, a subclass can record the code instead of ending the JVM,
 * and the second constructor supplies its own commands and streams.
 */
package com.velrerix.tcruntime.instance;

import com.velrerix.tcruntime.instance.internal.Command;
import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.UsageException;
import com.velrerix.tcruntime.instance.internal.ValidationException;
import com.velrerix.tcruntime.instance.internal.encode.EncodeCommandFactory;
import com.velrerix.tcruntime.instance.internal.getruntime.GetRuntimeCommandFactory;
import com.velrerix.tcruntime.instance.internal.gettemplate.GetTemplateCommandFactory;
import com.velrerix.tcruntime.instance.internal.util.ScriptIdentityUtils;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Dispatches management commands from the command line.
 */
public class TcRuntimeAdmin {

    /**
     * The word "help" only counts as the first argument, whereas -h or --help is matched anywhere
     * in the argument list.
     */
    private static final String HELP = "help";
    static final String HELP_SHORT = "-h";
    static final String HELP_LONG = "--help";

    /**
     * Keys are the command names as typed. The default constructor uses a TreeMap, so the summary
     * lists them alphabetically: encode, get-runtime, get-template.
     */
    private final Map<String, Command> commands;
    private final PrintStream out;
    private final PrintStream error;

    TcRuntimeAdmin() {
        commands = new TreeMap<String, Command>();
        commands.put("get-runtime", new GetRuntimeCommandFactory().create());
        commands.put("get-template", new GetTemplateCommandFactory().create());
        commands.put("encode", new EncodeCommandFactory().create());
        out = System.out;
        error = System.err;
    }

    /**
     * The given map is used as it is, so its iteration order decides the order of the summary
     * lines.
     */
    TcRuntimeAdmin(final Map<String, Command> commands, final PrintStream out, final PrintStream error) {
        this.commands = commands;
        this.out = out;
        this.error = error;
    }

    /**
     * Each branch ends in exit, and every later step assumes that exit did not return, because the
     * earlier branches are not guarded by else.
     */
    final void run(final String[] args) {
        if (args.length == 0) {
            error.println(getSummary(commands));
            exit(1);
        }
        String commandName = args[0];
        // A help flag in any position takes priority over running the command, so "encode x -h"
        // prints the encode usage and never calls execute.
        if (commands.containsKey(commandName) && containsHelpOption(args)) {
            out.println(commands.get(commandName).getUsage());
            exit(0);
        }
        if(commands.containsKey(commandName)) {
            Command command = commands.get(commandName);
            // The command name is removed before the call, so "encode a b" passes {"a", "b"} and a
            // bare "encode" passes an empty array.
            String[] trimmedArguments = new String[args.length - 1];
            System.arraycopy(args, 1, trimmedArguments, 0, trimmedArguments.length);
            try {
                command.execute(trimmedArguments);
                exit(0);
            } catch (UsageException e) {
                // A UsageException with a null message prints only the usage, without the "failed"
                // line.
                if (e.getMessage() != null) {
                    error.printf("%n%s failed. %s%n%n", commandName, e.getMessage());
                }
                error.println(command.getUsage());
                exit(1);
            } catch (ValidationException e) {
                error.printf("%s failed. %s%n", commandName, e.getMessage());
                exit(1);
            } catch (CommandExecutionFailedException e) {
                error.printf("%s failed. %s%n", commandName, e.getMessage());
                exit(1);
            }
        }
        // Control reaches this point only when the first argument is not a known command name.
        if(HELP.equals(commandName)) {
            if (args.length == 1) {
                out.println(getSummary(commands));
                exit(0);
            }
            String subCommandName = args[1];
            if (HELP.equals(commandName) && commands.containsKey(subCommandName)) {
                out.println(commands.get(subCommandName).getUsage());
                exit(0);
            }
            if (HELP.equals(commandName) && !commands.containsKey(subCommandName)) {
                error.printf("Unknown command %s%n", subCommandName);
                error.println(getSummary(commands));
                exit(1);
            }
        }
        // This handles any other first word, such as "foo", which gets the summary on error and
        // exit code 1.
        error.println(getSummary(commands));
        exit(1);
    }

    private String getSummary(final Map<String, Command> commands) {
        StringBuilder sb = new StringBuilder();
        sb.append("usage: ").append(ScriptIdentityUtils.getAdminUsage());
        sb.append(String.format("%n"));
        sb.append(String.format("The tc Runtime Admin commands are:%n"));
        // The %% pairs survive as single % signs, giving a pattern such as "   %-15s%s%n" when the
        // longest name, "get-template", has 12 characters and 3 is added, so every summary starts
        // in the same column.
        String lineFormat = String.format("   %%-%ds%%s%%n", getMaxCommandNameLength(commands.keySet()) + 3);
        for (Map.Entry<String, Command> entry : commands.entrySet()) {
            String line = String.format(lineFormat, entry.getKey(), entry.getValue().getSummary());
            sb.append(line);
        }
        sb.append(String.format("%n"));
        sb.append(String.format("See '%s help COMMAND' for more information on a specific command.%n", ScriptIdentityUtils.getAdminScriptName()));
        return sb.toString();
    }

    /**
     * An empty set yields 0, which leaves a name column 3 characters wide.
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

    private final boolean containsHelpOption(String[] args) {
        List<String> argList = Arrays.asList(args);
        return argList.contains(HELP_SHORT) || argList.contains(HELP_LONG);
    }

    public static final void main(final String[] args) {
        new TcRuntimeAdmin().run(args);
    }

    protected void exit(final int code) {
        System.exit(code);
    }

}
