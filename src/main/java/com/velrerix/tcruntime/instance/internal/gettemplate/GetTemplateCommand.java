/*
 * Binds the get-template name, with its context factory, validator, executor and option parser, to
 * AbstractCommand, adding only the summary and usage text.
 */
package com.velrerix.tcruntime.instance.internal.gettemplate;

import com.velrerix.tcruntime.instance.internal.AbstractCommand;
import com.velrerix.tcruntime.instance.internal.AdministrativeToolingCommand;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;

import joptsimple.OptionParser;

/**
 * The <i>get-template</i> command: installs a template from a local directory or zip, a URL or
 * the template repository.
 */
final class GetTemplateCommand extends AbstractCommand<GetTemplateContext> implements AdministrativeToolingCommand {

    /**
     * Package-visible so the factory can report the summary without building a command.
     */
    static final String SUMMARY = "Installs a template from a directory, a zip archive, a URL or the template repository";

    GetTemplateCommand(String name, ContextFactory<GetTemplateContext> contextFactory,
            ContextValidator<GetTemplateContext> contextValidator, CommandExecutor<GetTemplateContext> commandExecutor,
            OptionParser optionsParser) {
        super(name, contextFactory, contextValidator, commandExecutor, optionsParser);
    }

    @Override
    public String getSummary() {
        return SUMMARY;
    }

    @Override
    public String getUsage() {
        // Usage adds the single positional argument, the template location, to the base help text.
        return getHelp("<template-location>");
    }
}
