/*
 * Builds an ApplyTemplateContext from raw arguments. The injected parser parses them once.
 * Base-class getters then read each option from the resulting OptionSet, using the parser's public
 * spec fields as keys, and pass the values to the constructor by position.
 */
package com.velrerix.tcruntime.instance.internal.applytemplate;

import com.velrerix.tcruntime.instance.internal.AbstractContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;

import joptsimple.OptionException;
import joptsimple.OptionSet;

final class ApplyTemplateContextFactory extends AbstractContextFactory implements ContextFactory<ApplyTemplateContext> {
	ApplyTemplateOptionsParser applyTemplateOptionsParser;

	public ApplyTemplateContextFactory(ApplyTemplateOptionsParser applyTemplateOptionsParser) {
		this.applyTemplateOptionsParser = applyTemplateOptionsParser;
	}

	@Override
	public ApplyTemplateContext create(String[] arguments) throws UsageException {
		OptionSet options;
		try {
			options = applyTemplateOptionsParser.parse(arguments);
		} catch (OptionException e) {
			// Only the message is kept, so callers deal with one usage-error type instead of
			// jopt-simple exceptions.
			throw new UsageException(e.getMessage());
		}

		// Values bind by position, and three flags use getVoidOption, so swapping two of them
		// still compiles but gives the context the wrong settings.
		return new ApplyTemplateContext(getInstanceName(options),
				getInstanceDirectoryOption(options, applyTemplateOptionsParser.instanceDirectoryOption),
				getVoidOption(options, applyTemplateOptionsParser.interactiveOption),
				getFileOptions(options, applyTemplateOptionsParser.propertiesFileOption),
				getPropertyOptions(options, applyTemplateOptionsParser.propertyOption),
				getStringOptions(options, applyTemplateOptionsParser.templateOption),
				getVoidOption(options, applyTemplateOptionsParser.overrideDuplicateTemplateOption),
				getVoidOption(options, applyTemplateOptionsParser.ignoreMissingPropertyPlaceholdersOption),
                getTemplatesDirectoryOption(options, applyTemplateOptionsParser.templatesDirectoryOption));
	}
}
