/*
 * Turns the raw apply-template arguments into an ApplyTemplateContext. create parses the arguments
 * with a POSIX-style commons-cli parser against the Options held since construction. Each private
 * helper then reads one value from the parsed CommandLine: the single positional instance name,
 * the optional instance directory and properties file, the interactive and override flags, the
 * repeated template names and the key=value properties. A parse failure or a wrong count of
 * positional arguments comes out as a UsageException, and the parser's own exception is not
 * attached to it.
 */
package com.velrerix.tcruntime.instance.internal.applytemplate;

import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

final class ApplyTemplateContextFactory implements ContextFactory<ApplyTemplateContext> {

    /**
     * Option definitions fixed at construction; every call to create parses against this same set.
     */
    private final Options options;

    ApplyTemplateContextFactory(Options theOptions) {
        this.options = theOptions;
    }

    public ApplyTemplateContext create(String[] arguments) throws UsageException {
        CommandLine commandLine;
        try {
            // A missing required option such as the template, or an unknown option, makes
            // commons-cli throw a ParseException, which is turned into a bare UsageException.
            commandLine = new PosixParser().parse(this.options, arguments);
        } catch (ParseException e) {
            throw new UsageException();
        }
        return new ApplyTemplateContext(getInstanceName(commandLine), getInstanceDirectory(commandLine), getInteractive(commandLine),
                getPropertiesFile(commandLine), getProperties(commandLine), getTemplateNames(commandLine), getOverrideDuplicateTemplates(commandLine));
    }

    /**
     * Exactly one argument must be left after option parsing. For example, "myinst -t foo" yields
     * "myinst", while zero leftovers or "a b -t foo" throw UsageException.
     */
    private String getInstanceName(CommandLine commandLine) throws UsageException {
        String[] args = commandLine.getArgs();
        if (args.length != 1) {
            throw new UsageException();
        }
        return args[0];
    }

    /**
     * Returns null when -i was not given, so null here means the option was absent.
     */
    private File getInstanceDirectory(CommandLine commandLine) {
        if (commandLine.hasOption(ApplyTemplateOptionsFactory.INSTANCE_DIRECTORY_SHORT)) {
            return new File(
                commandLine.getOptionValue(ApplyTemplateOptionsFactory.INSTANCE_DIRECTORY_SHORT));
        }
        return null;
    }
    
    /**
     * The interactive and override options have no short name, so both are looked up by their long
     * names.
     */
    private boolean getInteractive(CommandLine commandLine) {
        return commandLine.hasOption(ApplyTemplateOptionsFactory.INTERACTIVE_LONG);
    }

    private boolean getOverrideDuplicateTemplates(CommandLine commandLine) {
        return commandLine.hasOption(ApplyTemplateOptionsFactory.OVERRIDE_TEMPLATE_LONG);
    }
    
    /**
     * Collects every -t value in the order given; the list is empty, never null, when the option
     * is absent.
     */
    private static List<String> getTemplateNames(CommandLine commandLine) {
        List<String> templates = new ArrayList<String>();
        if (commandLine.hasOption(ApplyTemplateOptionsFactory.TEMPLATE_SHORT)) {
            for (String template : commandLine.getOptionValues(ApplyTemplateOptionsFactory.TEMPLATE_SHORT)) {
                templates.add(template);
            }
        }
        return templates;
    }

    /**
     * Null means no -f option was given; only one file name is read.
     */
    private static File getPropertiesFile(CommandLine commandLine) {
        if (commandLine.hasOption(ApplyTemplateOptionsFactory.PROPERTIES_FILE_SHORT)) {
            return new File(commandLine.getOptionValue(ApplyTemplateOptionsFactory.PROPERTIES_FILE_SHORT));
        } 
        return null;
    }
    
    /**
     * Each "-p key=value" is split by the option's value separator into a key and a value. For
     * example, "-p a=1 -p b=2" yields {a=1, b=2}. The result is a fresh Properties that is empty
     * when -p is absent.
     */
    private static Properties getProperties(CommandLine commandLine) {
        Properties prop = new Properties();
        if (commandLine.hasOption(ApplyTemplateOptionsFactory.PROPERTY_SHORT)) {
            for (Map.Entry<Object, Object> entry : commandLine.getOptionProperties(ApplyTemplateOptionsFactory.PROPERTY_SHORT).entrySet()) {
                prop.setProperty((String)entry.getKey(), (String)entry.getValue());
            }
        }
        return prop;
    }

}
