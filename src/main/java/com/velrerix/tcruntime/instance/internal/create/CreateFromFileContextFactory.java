/*
 * Builds a create context from an instance descriptor named on the command line or, if none is
 * given, in the TCS_INSTANCE_DESCRIPTOR_FILE_NAME environment variable. create parses the
 * arguments, resolves the descriptor name to a File through URIUtils, and then loads that file as
 * YAML or as a properties file. The result is wrapped in a PropertiesCreateContext together with
 * the --run flag. Option, retrieval and loading errors are turned into UsageException.
 */
package com.velrerix.tcruntime.instance.internal.create;

import com.velrerix.tcruntime.instance.internal.AbstractContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;
import com.velrerix.tcruntime.instance.internal.properties.PropertiesUtils;
import com.velrerix.tcruntime.instance.internal.util.HttpStatusHandlingException;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.util.URIUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import joptsimple.OptionException;
import joptsimple.OptionSet;

import org.springframework.beans.factory.config.YamlPropertiesFactoryBean;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class CreateFromFileContextFactory extends AbstractContextFactory
		implements ContextFactory<AbstractCreateContext> {
    private static final Logger logger = Logger.getLogger(CreateFromFileContextFactory.class.getName());

    /**
     * Consulted only when no non-option argument is given.
     */
    private static final String ENV_INSTANCE_DESCRIPTOR_FILE_NAME = "TCS_INSTANCE_DESCRIPTOR_FILE_NAME";

	private final CreateFromFileOptionsParser createOptionsParser;
	/**
	 * Receives the messages printed while falling back to the environment variable.
	 */
	private final IndentingPrintStream out;

	CreateFromFileContextFactory(CreateFromFileOptionsParser optionParser, IndentingPrintStream out) {
		this.createOptionsParser = optionParser;
		this.out = out;
	}

	@Override
	public AbstractCreateContext create(String[] arguments) throws UsageException  {
		OptionSet optionSet;
		String instanceDescriptor = null;
		try {
			optionSet = createOptionsParser.parse(arguments);
		} catch (OptionException e) {
			throw new UsageException(e.getMessage());
		}
        File instanceDescriptorFile;
        try {
            instanceDescriptor = getDescriptorFile(optionSet);
            instanceDescriptorFile = URIUtils.get(instanceDescriptor);
        } catch (HttpStatusHandlingException e) {
            throw new UsageException(String.format("Unable to retrieve '%s' response code= '%s'",
                    instanceDescriptor, e.getStatusCode()));
        } catch (IOException e) {
            throw new UsageException(String.format("Unable to retrieve '%s' reason = '%s'",
                    instanceDescriptor, e.getMessage()));
        }
		// The run flag is read once here and passed to whichever context is built.
		final boolean runAfterCreate = getVoidOption(optionSet, createOptionsParser.run);
		String instanceDescriptorFileName = instanceDescriptorFile.getName();
		logger.fine(String.format("Found '%s' as instance descriptor file", instanceDescriptorFileName));

		// Files ending in .yaml or .yml are read as YAML, all others as properties
		if (instanceDescriptorFile.isFile()) {
			if (instanceDescriptorFileName.toLowerCase().endsWith(".yaml")
					|| instanceDescriptorFileName.toLowerCase().endsWith(".yml")) {
				logger.fine(String.format("Attempting to load '%s' as instance descriptor YAML file", instanceDescriptorFileName));
				YamlPropertiesFactoryBean yaml = new YamlPropertiesFactoryBean();
				Resource yamlResource = new FileSystemResource(instanceDescriptorFile);
				yaml.setResources(new Resource[] { yamlResource });
				final Properties properties;
				try {
					// Spring flattens the YAML into Properties, turning nested keys into dotted
					// keys. Any exception it throws becomes a UsageException with the same
					// message.
					properties = yaml.getObject();
				} catch (Exception e) {
					throw new UsageException(e.getMessage());
				}
				return new PropertiesCreateContext(properties, runAfterCreate);
			} else {
				logger.fine(String.format("Attempting to load '%s' as instance descriptor properties file", instanceDescriptorFileName));
				try {
					Properties properties = PropertiesUtils.loadProperties(instanceDescriptorFile);
					// An empty properties file is rejected. The UsageException thrown here is not
					// an IOException, so it passes the catch below unchanged.
					if (properties.isEmpty()) {
						throw new UsageException(String.format("No properties found in instance descriptor file '%s' from which to create instance", instanceDescriptorFile));
					}
					return new PropertiesCreateContext(properties, runAfterCreate);
				} catch (IOException ioe) {
					throw new UsageException(String.format("Couldn't parse properties. %s", ioe.getMessage()));
				}
			}
		}
		// Reached only when the path is not a regular file; a missing path and an existing
		// non-file, such as a directory, get different messages.
		if (!instanceDescriptorFile.exists()) {
			throw new UsageException(String.format("'%s' does not exist.", instanceDescriptorFile));
		}
		else
			throw new UsageException(String.format("'%s' is not a file.", instanceDescriptorFile));
	}

	/**
	 * With zero non-option arguments the environment variable is used, exactly one argument is
	 * returned as is, and two or more are an error.
	 */
	private String getDescriptorFile(OptionSet optionSet) throws UsageException {
		List<?> args = optionSet.nonOptionArguments();
		int argsSize = args.size();
		if (argsSize < 1) {
			out.println(String.format("No file specified on command line. "
					+ "Checking environment variable '%s' for instance descriptor filename", ENV_INSTANCE_DESCRIPTOR_FILE_NAME));
			String descriptorFileName = System.getenv(ENV_INSTANCE_DESCRIPTOR_FILE_NAME);
			// An unset variable and an empty one are both treated as missing.
			if (descriptorFileName != null && !descriptorFileName.isEmpty()) {
				out.indent();
				out.println(String.format("Using '%s' as instance descriptor file.", descriptorFileName));
				out.outdent();
				return descriptorFileName;
			} else {
				throw new UsageException("Descriptor file required");
			}
		} else if (argsSize > 1) {
			throw new UsageException("Too many arguments on command line.");
		} else {
			// String.valueOf turns the untyped argument from the List<?> into the file name.
			return String.valueOf(args.get(0));
		}
	}
}
