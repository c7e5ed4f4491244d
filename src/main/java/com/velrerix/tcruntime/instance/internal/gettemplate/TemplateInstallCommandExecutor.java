/*
 * Runs get-template. It builds a TemplateRepository from the configured location and picks the
 * context's templates directory or DirectoryUtils' default. It then asks a StandardTemplateManager
 * to install the template location with the context's credentials and overwrite flag, writing
 * progress to the shared print stream. Any TemplateManagerException becomes a
 * CommandExecutionFailedException carrying the same message.
 */
package com.velrerix.tcruntime.instance.internal.gettemplate;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.repository.TemplateRepository;
import com.velrerix.tcruntime.instance.internal.templates.StandardTemplateManager;
import com.velrerix.tcruntime.instance.internal.templates.TemplateManagerException;
import com.velrerix.tcruntime.instance.internal.util.DirectoryUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;

/**
 * Installs a template into the templates directory through {@link StandardTemplateManager}. The
 * manager is made at execution, for the templates directory the context names.
 */
final class TemplateInstallCommandExecutor implements CommandExecutor<GetTemplateContext> {

    /**
     * The indenting stream the manager writes progress to; it is handed over on every install
     * call.
     */
    private final IndentingPrintStream out;

    /**
     * The templateRepositoryName setting; null when unset, and then no template is remote.
     */
    private final String repositoryLocation;

    TemplateInstallCommandExecutor(IndentingPrintStream out, String repositoryLocation) {
        this.out = out;
        this.repositoryLocation = repositoryLocation;
    }

    @Override
    public File execute(GetTemplateContext context) throws CommandExecutionFailedException {
        // A fresh repository is built on each execution from the location held since construction,
        // so no repository state carries over between runs.
        TemplateRepository templateRepository = new TemplateRepository(this.repositoryLocation);
        // A given directory wins. For example, with "-e /opt/t" the template goes under /opt/t;
        // otherwise it goes to the default templates directory.
        File templatesDirectory = context.hasTemplatesDirectory() ? context.getTemplatesDirectory()
                : DirectoryUtils.getTemplatesDirectory();
        try {
            new StandardTemplateManager(templatesDirectory, templateRepository).install(context.getTemplateLocation(),
                    context.getUsername(), context.getPassword(), context.isOverwrite(), this.out);
        } catch (TemplateManagerException exception) {
            // Only the message crosses over; the original exception is not attached as a cause.
            throw new CommandExecutionFailedException(exception.getMessage());
        }
        // Installing a template produces no File result, so null is returned.
        return null;
    }
}
