/*
 * Dispatches a command-line invocation to a command factory chosen by the first argument, prints
 * usage summaries grouped by command kind, and appends an audit line to an instance's logs
 * directory after a successful command. The default constructor fills a sorted name-to-factory
 * map, points output at the standard streams and may load a logging configuration file. run tries
 * its cases in a fixed order: no arguments, a help flag with a known command, test-java, the help
 * command, then the named command. Every path in run ends in a call to exit, and run relies on
 * that call not returning.
 */
package com.velrerix.tcruntime.instance;

import com.velrerix.tcruntime.instance.internal.AdministrativeToolingCommand;
import com.velrerix.tcruntime.instance.internal.Command;
import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.CommandFactory;
import com.velrerix.tcruntime.instance.internal.DummyHelpCommandFactory;
import com.velrerix.tcruntime.instance.internal.GeneralCommand;
import com.velrerix.tcruntime.instance.internal.InstanceLifecyleCommand;
import com.velrerix.tcruntime.instance.internal.InstanceProvisioningCommand;
import com.velrerix.tcruntime.instance.internal.UsageException;
import com.velrerix.tcruntime.instance.internal.ValidationException;
import com.velrerix.tcruntime.instance.internal.applytemplate.ApplyTemplateCommandFactory;
import com.velrerix.tcruntime.instance.internal.create.CreateCommandFactory;
import com.velrerix.tcruntime.instance.internal.create.CreateFromFileCommandFactory;
import com.velrerix.tcruntime.instance.internal.decode.DecodeCommandFactory;
import com.velrerix.tcruntime.instance.internal.destroy.DestroyCommandFactory;
import com.velrerix.tcruntime.instance.internal.encode.EncodeCommandFactory;
import com.velrerix.tcruntime.instance.internal.getproperty.GetPropertyCommandFactory;
import com.velrerix.tcruntime.instance.internal.getruntime.GetRuntimeCommandFactory;
import com.velrerix.tcruntime.instance.internal.gettemplate.GetTemplateCommandFactory;
import com.velrerix.tcruntime.instance.internal.info.InfoCommandFactory;
import com.velrerix.tcruntime.instance.internal.install.InstallCommandFactory;
import com.velrerix.tcruntime.instance.internal.list.ListCommandFactory;
import com.velrerix.tcruntime.instance.internal.listruntime.ListRuntimeCommandFactory;
import com.velrerix.tcruntime.instance.internal.listtemplate.ListTemplateCommandFactory;
import com.velrerix.tcruntime.instance.internal.logs.LogsCommandFactory;
import com.velrerix.tcruntime.instance.internal.modifyversion.ModifyVersionCommandFactory;
import com.velrerix.tcruntime.instance.internal.reinstall.ReinstallCommandFactory;
import com.velrerix.tcruntime.instance.internal.removeruntime.RemoveRuntimeCommandFactory;
import com.velrerix.tcruntime.instance.internal.restart.RestartCommandFactory;
import com.velrerix.tcruntime.instance.internal.run.RunCommandFactory;
import com.velrerix.tcruntime.instance.internal.start.StartCommandFactory;
import com.velrerix.tcruntime.instance.internal.status.StatusCommandFactory;
import com.velrerix.tcruntime.instance.internal.stop.StopCommandFactory;
import com.velrerix.tcruntime.instance.internal.supportbundle.SupportBundleCommandFactory;
import com.velrerix.tcruntime.instance.internal.threaddump.ThreadDumpCommandFactory;
import com.velrerix.tcruntime.instance.internal.uninstall.UninstallCommandFactory;
import com.velrerix.tcruntime.instance.internal.upgrade.UpgradeCommandFactory;
import com.velrerix.tcruntime.instance.internal.util.OsFamily;
import com.velrerix.tcruntime.instance.internal.util.ScriptIdentityUtils;
import com.velrerix.tcruntime.instance.internal.util.StringUtils;
import com.velrerix.tcruntime.instance.internal.util.TcServerConfigurationProperties;
import com.velrerix.tcruntime.instance.internal.version.VersionCommandFactory;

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
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Main implementation for the tc Server command line executable
 */
public class TcServer {

	private static final Logger logger = Logger.getLogger(TcServer.class.getName());
	private static final String HELP = "help";
	private static final String HELP_SHORT = "-h";
	private static final String HELP_LONG = "--help";
	private static final String TEST_JAVA = "test-java";
	/**
	 * The %s is filled with the command name, so the key for get-runtime is
	 * "tcserver.get-runtime.disable".
	 */
	private static final String DISABLE_COMMAND_PROPERTY_FORMAT = "tcserver.%s.disable";
	/**
	 * isCommandEnabled consults the properties file only for names in this list; any other name
	 * counts as enabled.
	 */
	private static final List<String> DISABLEABLE_COMMANDS = Arrays.asList("get-runtime", "update");

	Map<String, CommandFactory> commands;
	PrintStream out;
	PrintStream error;

	TcServer() {
		// A TreeMap keeps the names sorted, so the summary lists commands alphabetically within
		// each group.
		commands = new TreeMap<String, CommandFactory>();

		commands.put("get-runtime", new GetRuntimeCommandFactory());
		commands.put("list-runtimes", new ListRuntimeCommandFactory());
		commands.put("get-template", new GetTemplateCommandFactory());
		commands.put("list-templates", new ListTemplateCommandFactory());
		commands.put("remove-runtime", new RemoveRuntimeCommandFactory());
		commands.put("decode", new DecodeCommandFactory());
		commands.put("encode", new EncodeCommandFactory());
		commands.put("apply-template", new ApplyTemplateCommandFactory());
		commands.put("create", new CreateCommandFactory());
		commands.put("create-from-file", new CreateFromFileCommandFactory());
		commands.put("list", new ListCommandFactory());
		commands.put("logs", new LogsCommandFactory());
		commands.put("modify-version", new ModifyVersionCommandFactory());
		commands.put("support-bundle", new SupportBundleCommandFactory());
		commands.put("thread-dump", new ThreadDumpCommandFactory());
		commands.put("upgrade", new UpgradeCommandFactory());
		commands.put("run", new RunCommandFactory());
		commands.put("start", new StartCommandFactory());
		commands.put("stop", new StopCommandFactory());
		commands.put("destroy", new DestroyCommandFactory());
		commands.put("restart", new RestartCommandFactory());
		commands.put("status", new StatusCommandFactory());
		commands.put("info", new InfoCommandFactory());
		commands.put("version", new VersionCommandFactory());
		commands.put(HELP, new DummyHelpCommandFactory());
		commands.put("get-property", new GetPropertyCommandFactory());

		// install, reinstall and uninstall are registered only on Windows; elsewhere they are
		// unknown names and fall through to the summary with exit status 1.
		if (OsFamily.current().equals(OsFamily.WINDOWS)) {
			commands.put("install", new InstallCommandFactory());
			commands.put("reinstall", new ReinstallCommandFactory());
			commands.put("uninstall", new UninstallCommandFactory());
		}

		out = System.out;
		error = System.err;

		// A system property can override the location; otherwise the file is
		// .tcserver/tcserver-logging.properties under the user's home directory.
		String tcsLoggingConfigFileName = System.getProperty("com.velrerix.tcruntime.instance.logging.config.file",
				System.getProperty("user.home") + File.separator + ".tcserver/tcserver-logging.properties");
		File tcsLoggingConfigFile = new File(tcsLoggingConfigFileName);

		// not much we can do about failing this besides give up
		if (tcsLoggingConfigFile.exists()) {
			// try-with-resources closes the stream; a read failure only prints a message, and
			// construction carries on with the logging settings already in place.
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
	 * Lets a caller supply its own command map and streams, skipping the Windows check and the
	 * logging file setup.
	 */
	TcServer(Map<String, CommandFactory> commands, PrintStream out, PrintStream error) {
		this.commands = commands;
		this.out = out;
		this.error = error;
	}

	final void run(String[] args) {

		// With no arguments the summary goes to the error stream and the exit status is 1.
		if (args.length == 0) {
			error.println(getSummary(commands));
			logger.fine("args is 0 length");
			exit(1);
		}

		String commandName = args[0];
		// A help flag anywhere in the arguments wins over running the command, so "start foo
		// --help" prints start's usage and exits 0. Since help is itself a registered name, "help
		// -h" prints the help command's usage here.
		if (commands.containsKey(commandName) && containsHelpOption(args)) {
			out.println(commands.get(commandName).create().getUsage());
			exit(0);
		}

		// Undocumented
		if (TEST_JAVA.equals(commandName)) {
			// Exits with status 67 and prints nothing.
			exit(67);
		}

		if (HELP.equals(commandName)) {
			// handle "help" without a sub-command
			if (args.length == 1) {
				out.println(getSummary(commands));
				exit(0);
			}

			String subCommandName = args[1];

			// "help start" prints the usage of the start command.
			if (commands.containsKey(subCommandName)) {
				out.println(commands.get(subCommandName).create().getUsage());
				exit(0);
			}

			// A leading dash means an option, which gets the help command's usage; any other name
			// is an unknown command and gets the summary; both exit 1.
			boolean startsWithDash = subCommandName.startsWith("-");

			if (!commands.containsKey(subCommandName) && !startsWithDash) {
				error.printf("Unknown command %s%n", subCommandName);
				error.println(getSummary(commands));
				exit(1);
			}
			else if (startsWithDash) {
				// unrecognized option
				error.printf("Unknown option %s%n", subCommandName);
				error.println((new DummyHelpCommandFactory()).create().getUsage());
				exit(1);
			}

		}

		if (commands.containsKey(commandName)) {

			try {
				// The disabled check sits inside the try, so a failure while reading the
				// properties that throws one of the caught types is reported like a command
				// failure.
				if (! isCommandEnabled(commandName)) {
					error.printf("'%s' command has been disabled. " +
							"This is command is disabled by default when installed via a system package manager. " +
							"It may be enabled by editing tcserver.properties and changing %s%n",
							commandName, String.format(DISABLE_COMMAND_PROPERTY_FORMAT, commandName));
					exit(1);
				}

				Command command = commands.get(commandName).create();
				// Drops the command name, so ["create", "x", "-t", "y"] becomes ["x", "-t", "y"]
				// before execute sees it.
				String[] trimmedArguments = new String[args.length - 1];

				System.arraycopy(args, 1, trimmedArguments, 0, trimmedArguments.length);
				// execute returns the instance directory or null; the audit line is written only
				// after execute returns without throwing.
				File outputDir = command.execute(trimmedArguments);
				writeLog(outputDir, args);
				exit(0);

			} catch (UsageException e) {
				error.printf("'%s' command failed. %s%n", commandName, e.getMessage());
				error.println();
				error.printf("For more information, run '%s %s --help'.%n%n", ScriptIdentityUtils.getScriptName(),
						commandName);
				// The stack trace is logged at FINE, so it is shown only when the logging
				// configuration enables that level.
				logger.log(Level.FINE, e.getMessage(), e);
				exit(1);
			} catch (ValidationException e) {
				error.printf("'%s' command failed. %s%n", commandName, e.getMessage());
				logger.log(Level.FINE, e.getMessage(), e);
				exit(1);
			} catch (CommandExecutionFailedException e) {
				error.printf("'%s' command failed. %s%n", commandName, e.getMessage());
				logger.log(Level.FINE, e.getMessage(), e);
				exit(1);
			} catch (IllegalArgumentException e) {
				// TODO: this is probably too broad of a catch
				error.printf("'%s' command failed. %s%n", commandName, e.getMessage());
				logger.log(Level.FINE, e.getMessage(), e);
				exit(1);
			} catch (UnsupportedClassVersionError e) {
				error.printf("'%s' command requires a JVM version of 8 or newer.%n", commandName);
				logger.log(Level.FINE, e.getMessage(), e);
				exit(1);
			}

		}

		// Reached for any first argument that is not a registered name, not test-java and not
		// handled by the help branch.
		error.println(getSummary(commands));
		exit(1);
	}

	/**
	 * Get whether the command has been disabled via tcserver.properties
	 * @param commandName
	 * @return true for enabled, false for disabled, true if never heard of it.
	 */
	private boolean isCommandEnabled(String commandName) {
		// The value is lowercased, so "TRUE" or "True" disables the command; any other value, or
		// no value, leaves it enabled. A new properties object is built on every call.
		if (DISABLEABLE_COMMANDS.contains(commandName)) {
			TcServerConfigurationProperties tcServerConfigurationProperties = new TcServerConfigurationProperties();
			String value = tcServerConfigurationProperties.getProperty(String.format(DISABLE_COMMAND_PROPERTY_FORMAT, commandName));
			return ! (value != null && value.toLowerCase().equals("true"));
		}
		return true;
	}

	private boolean containsHelpOption(String[] args) {
		// Only exact tokens match, so "--help=x" or "-hv" is not treated as a help flag.
		List<String> argList = Arrays.asList(args);
		return argList.contains(HELP_SHORT) || argList.contains(HELP_LONG);
	}

	protected String getSummary(Map<String, CommandFactory> commandFactories) {
		StringBuilder sb = new StringBuilder();
		// The column width is the longest key in the commands field plus 3; with
		// "create-from-file" (16 characters) as the longest, the format becomes "   %-19s%s%n".
		String lineFormat =
				String.format("   %%-%ds%%s%%n", StringUtils.getMaxStringLength(commands.keySet()) + 3);

		sb.append("Usage: ").append(ScriptIdentityUtils.getUsage());
		sb.append(String.format("%n"));
		sb.append(String.format("The tc Server commands are:%n"));

		// Each group lists the factories whose class is a subtype of the given marker type, in the
		// order the groups are called here.
		makeSummary(sb, lineFormat, InstanceProvisioningCommand.class, "Instance Provisioning Commands");
		makeSummary(sb, lineFormat, InstanceLifecyleCommand.class, "Instance Lifecycle Commands");
		makeSummary(sb, lineFormat, AdministrativeToolingCommand.class, "Administrative Tooling Commands");
		makeSummary(sb, lineFormat, GeneralCommand.class, "General Commands");

		return sb.toString();
	}

	/**
	 * A factory whose class matches several marker types appears under each of their headers, and
	 * one that matches none is left out of the summary entirely.
	 */
	void makeSummary(StringBuilder stringBuffer, String lineFormat, Class<?> instanceClass, String header) {

		stringBuffer.append(String.format("%n%s:%n%n", header));

		for (Map.Entry<String, CommandFactory> entry : commands.entrySet()) {

			if (instanceClass.isAssignableFrom(entry.getValue().getClass())) {
				stringBuffer.append(String.format(lineFormat, entry.getKey(),
						entry.getValue().getSummary()));
			}
		}
	}

	public static void main(String[] args) {
		new TcServer().run(args);
	}

	/**
	 * Exit the JVM with the given status code.
	 * 
	 * @param code the exit status
	 */
	protected void exit(int code) {
		// System.exit does not return; exit is protected so a subclass can replace it.
		System.exit(code);
	}

	/**
	 * Write the audit log.
	 *
	 * @param dirForInstance - the output directory for the instance (could be null)
	 * @param args the full command line arguments
	 */
	private void writeLog(File dirForInstance, String[] args) {

		// A null directory means the command produced no instance, and nothing is logged.
		if (dirForInstance == null) {
			return;
		}

		File logDir = new File(dirForInstance + File.separator + "logs");

		// The logs directory is never created here; if it is missing, a message goes to the error
		// stream and the log is skipped.
		if (!logDir.exists()) {
			error.println("Unable to write audit log, " + logDir.toString() + " doesn't exist");
			return;
		}

		Writer writer = null;

		StringBuilder builder = new StringBuilder();

		// Each argument is followed by a space, so "start myinst" is recorded as "start myinst "
		// with a trailing space.
		for (String s : args) {
			builder.append(s).append(" ");
		}

		try {
			// The true flag opens the file in append mode, so each successful run adds one UTF-8
			// line ending in CRLF.
			writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(logDir.toString() + File.separator + "tcruntime-instance.log", true), "utf-8"));
			// Date.toString formats the time in the JVM's default time zone.
			Date date = new Date();

			writer.append(date.toString()).append(" ran with arguments: ").append(builder.toString()).append("\r\n");

		} catch (IOException e) {
			// ignore - the tool continues when the log file can't be written

		} finally {
			// Closing the BufferedWriter flushes the buffered line to the file; a failure on close
			// is swallowed and the command still exits 0.
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (Exception e) {
				// ignore close error
			}
		}
	}
}
