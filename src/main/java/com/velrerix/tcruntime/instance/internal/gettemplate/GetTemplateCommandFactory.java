/*
 * Builds a get-template command on each create call. The repository URL is read from the tc Server
 * configuration and handed, with an IndentingPrintStream over standard output, to the executor
 * that installs templates.
 */
package com.velrerix.tcruntime.instance.internal.gettemplate;

import com.velrerix.tcruntime.instance.internal.AdministrativeToolingCommand;
import com.velrerix.tcruntime.instance.internal.Command;
import com.velrerix.tcruntime.instance.internal.CommandFactory;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.util.TcServerConfigurationProperties;

/**
 * Creates <i>get-template</i> commands.
 */
public class GetTemplateCommandFactory implements CommandFactory, AdministrativeToolingCommand {

    private static final String COMMAND = "get-template";

    @Override
    public String getSummary() {
        return GetTemplateCommand.SUMMARY;
    }

    @Override
    public Command create() {
        // The same parser instance goes to the context factory and to the command, so parsing and
        // help use one option set.
        GetTemplateOptionsParser optionsParser = new GetTemplateOptionsParser();
        // Read afresh on every create call rather than cached in a field.
        String repositoryLocation = new TcServerConfigurationProperties()
                .getProperty(TcServerConfigurationProperties.PROP_TEMPLATE_REPOSITORY_URL);
        return new GetTemplateCommand(COMMAND, new GetTemplateContextFactory(optionsParser),
                new GetTemplateContextValidator(),
                new TemplateInstallCommandExecutor(new IndentingPrintStream(System.out), repositoryLocation),
                optionsParser);
    }
}
