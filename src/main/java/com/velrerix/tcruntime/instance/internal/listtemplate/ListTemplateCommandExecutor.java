/*
 * Prints the templates the configured repository offers. It builds a TemplateRepository and a
 * StandardTemplateManager over the default templates directory. It fails when the manager is not
 * initialized or the repository holds no templates, and otherwise prints each template's name and
 * version. The Void context is ignored, and all output goes to the stream given at construction.
 */
package com.velrerix.tcruntime.instance.internal.listtemplate;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.repository.TemplateRepository;
import com.velrerix.tcruntime.instance.internal.repository.xml.Template;
import com.velrerix.tcruntime.instance.internal.templates.StandardTemplateManager;
import com.velrerix.tcruntime.instance.internal.templates.TemplateManager;
import com.velrerix.tcruntime.instance.internal.util.DirectoryUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;
import java.util.SortedSet;

/**
 * Lists the templates of the template repository through {@link StandardTemplateManager}.
 */
final class ListTemplateCommandExecutor implements CommandExecutor<Void> {

    private final IndentingPrintStream out;

    /**
     * The templateRepositoryName setting; null when unset.
     */
    private final String repositoryLocation;

    ListTemplateCommandExecutor(IndentingPrintStream out, String repositoryLocation) {
        this.out = out;
        this.repositoryLocation = repositoryLocation;
    }

    @Override
    public File execute(Void context) throws CommandExecutionFailedException {
        // A fresh repository is built on each run from the location read when the command was
        // created.
        TemplateRepository templateRepository = new TemplateRepository(this.repositoryLocation);
        // Printed before the manager is built and checked, so this line appears even when reading
        // then fails.
        this.out.println("Retrieving list of available templates");
        TemplateManager templateManager = new StandardTemplateManager(DirectoryUtils.getTemplatesDirectory(),
                templateRepository);
        // An uninitialized manager means the repository could not be read. The message quotes the
        // location; with the setting unset, String.format prints it as 'null'.
        if (!templateManager.isInitialized()) {
            throw new CommandExecutionFailedException(String.format(
                    "Unable to read the template repository '%s' (setting templateRepositoryName).",
                    this.repositoryLocation));
        }
        // A SortedSet, so templates print in the order Template defines and a duplicate by that
        // order appears once.
        SortedSet<Template> templates = templateManager.getRemoteTemplates();
        // An empty repository is treated as a failure rather than printing an empty list.
        if (templates.isEmpty()) {
            throw new CommandExecutionFailedException("No templates found in the template repository.");
        }
        this.out.println();
        // The first indent applies to the heading and the second to the template lines that follow
        // it.
        this.out.indent();
        this.out.println("Available templates:");
        this.out.println();
        this.out.indent();
        for (Template template : templates) {
            // Each line is the name, a space and the version; for example, name "jmx" with version
            // "2.1" prints "jmx 2.1".
            this.out.println(String.format("%s %s", template.getName(), template.getTemplateVersion()));
        }
        this.out.println();
        // Listing produces no File result.
        return null;
    }
}
