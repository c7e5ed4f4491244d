/*
 * Ties the list-templates pieces into AbstractCommand with a Void context, since the command
 * carries no input beyond parsing. It is typed as an AdministrativeToolingCommand rather than an
 * instance lifecycle command.
 */
package com.velrerix.tcruntime.instance.internal.listtemplate;

import com.velrerix.tcruntime.instance.internal.AbstractCommand;
import com.velrerix.tcruntime.instance.internal.AdministrativeToolingCommand;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;

import joptsimple.OptionParser;

/**
 * The <i>list-templates</i> command: lists the templates of the template repository.
 */
final class ListTemplateCommand extends AbstractCommand<Void> implements AdministrativeToolingCommand {

    /**
     * Package-private; ListTemplateCommandFactory returns it from getSummary without building a
     * command.
     */
    static final String SUMMARY = "Lists available templates from the template repository";

    /**
     * The same optionsParser is passed here and to the context factory by
     * ListTemplateCommandFactory.
     */
    ListTemplateCommand(String name, ContextFactory<Void> contextFactory, ContextValidator<Void> contextValidator,
            CommandExecutor<Void> commandExecutor, OptionParser optionsParser) {
        super(name, contextFactory, contextValidator, commandExecutor, optionsParser);
    }

    @Override
    public String getSummary() {
        return SUMMARY;
    }

    @Override
    public String getUsage() {
        // Help text with no positional argument, since the command takes none.
        return getHelp();
    }
}
