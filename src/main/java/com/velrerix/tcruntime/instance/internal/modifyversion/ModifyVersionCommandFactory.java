/*
 * Builds the modify-version command by wiring an option parser, context factory, validator and
 * executor. It gives the default instance directory and one InstancesFactory to both the validator
 * and the executor, so both resolve instances the same way. The single Versions object, loaded
 * from the runtime directory, is also passed to both of them. Pinning output goes to standard out
 * through an indenting stream.
 */
package com.velrerix.tcruntime.instance.internal.modifyversion;

import com.velrerix.tcruntime.instance.internal.Command;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.CommandFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.InstanceProvisioningCommand;
import com.velrerix.tcruntime.instance.internal.instanceconfig.StandardInstanceConfigurationFactory;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;
import com.velrerix.tcruntime.instance.internal.instances.StandardInstancesFactory;
import com.velrerix.tcruntime.instance.internal.util.DirectoryUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.versions.StandardVersionPinner;
import com.velrerix.tcruntime.instance.internal.versions.StandardVersionsFactory;
import com.velrerix.tcruntime.instance.internal.versions.VersionPinner;
import com.velrerix.tcruntime.instance.internal.versions.Versions;

import java.io.File;

public final class ModifyVersionCommandFactory implements CommandFactory, InstanceProvisioningCommand {

    private static final String COMMAND_NAME = "modify-version";

    @Override
    public String getSummary() {
        return "Modifies the version of Tomcat that an instance runs with";
    }

    @Override
    public Command create() {
        ModifyVersionOptionsParser optionParser = new ModifyVersionOptionsParser();

        // The same parser instance is handed to the context factory and to the command, so both
        // work from one parsed set of options.
        ContextFactory<ModifyVersionContext> contextFactory = new ModifyVersionContextFactory(optionParser);

        File defaultInstanceDirectory = DirectoryUtils.getDefaultInstanceDirectory();
        InstancesFactory instancesFactory = new StandardInstancesFactory();

        File runtimeDirectory = DirectoryUtils.getRuntimeDirectory();
        // Known versions start from the installation's runtime directory. The validator and
        // executor can each add a user-supplied runtimes directory to this shared object.
        Versions versions = new StandardVersionsFactory().create(runtimeDirectory);

        ContextValidator<ModifyVersionContext> contextValidator = new ModifyVersionContextValidator(
            defaultInstanceDirectory, instancesFactory, versions);
        VersionPinner versionPinner = new StandardVersionPinner(new IndentingPrintStream(System.out));

        CommandExecutor<ModifyVersionContext> commandExecutor = new ModifyVersionCommandExecutor(
            defaultInstanceDirectory, instancesFactory, versionPinner, versions, new StandardInstanceConfigurationFactory());

        return new ModifyVersionCommand(COMMAND_NAME, contextFactory, contextValidator, commandExecutor, optionParser);
    }

}
