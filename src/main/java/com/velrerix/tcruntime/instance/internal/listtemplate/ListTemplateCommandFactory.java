/*
 * Builds list-templates commands. create reads the template repository location from
 * TcServerConfigurationProperties. It wires a ListTemplateContextFactory and the executor around
 * one ListTemplateOptionsParser, with a validator that accepts every context. getSummary reads
 * ListTemplateCommand.SUMMARY without building anything.
 */
package com.velrerix.tcruntime.instance.internal.listtemplate;

import com.velrerix.tcruntime.instance.internal.AdministrativeToolingCommand;
import com.velrerix.tcruntime.instance.internal.Command;
import com.velrerix.tcruntime.instance.internal.CommandFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.util.TcServerConfigurationProperties;

/**
 * Creates <i>list-templates</i> commands.
 */
public class ListTemplateCommandFactory implements CommandFactory, AdministrativeToolingCommand {

    /**
     * Passed to ListTemplateCommand as the command's name.
     */
    private static final String COMMAND = "list-templates";

    @Override
    public String getSummary() {
        return ListTemplateCommand.SUMMARY;
    }

    @Override
    public Command create() {
        ListTemplateOptionsParser optionsParser = new ListTemplateOptionsParser();
        // Read anew on each create call; the executor treats a null value as the setting being
        // unset.
        String repositoryLocation = new TcServerConfigurationProperties()
                .getProperty(TcServerConfigurationProperties.PROP_TEMPLATE_REPOSITORY_URL);
        // Nothing to check: the command takes no arguments.
        ContextValidator<Void> contextValidator = new ContextValidator<Void>() {
            @Override
            public void validate(Void context) {
            }
        };
        // The output stream is created here and reaches only the executor, while one parser serves
        // both the context factory and the command's help.
        return new ListTemplateCommand(COMMAND, new ListTemplateContextFactory(optionsParser), contextValidator,
                new ListTemplateCommandExecutor(new IndentingPrintStream(System.out), repositoryLocation),
                optionsParser);
    }
}
