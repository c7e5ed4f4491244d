package com.velrerix.tcruntime.instance.internal.templates;

import com.velrerix.tcruntime.instance.internal.util.DirectoryExistsException;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;
import java.io.IOException;
import java.util.SortedSet;

public interface TemplateManager {

    /**
     * Get the set of remote templates
     *
     * @return the sorted set of templates from the template repository.
     */
    SortedSet<com.velrerix.tcruntime.instance.internal.repository.xml.Template> getRemoteTemplates();
    boolean isValidRemoteTemplate(String templateName);
    void installFromRemote(String templateName, boolean overwrite, IndentingPrintStream out) throws TemplateNotFoundException, IOException, DirectoryExistsException;
    boolean isInitialized();

    void setTemplatesDirectory(File templatesDirectory);

    // install a given templateLocation from a local dir, local template archive, a remote archive or a remote template repository
    // 1. if templateLocation is a local directory, it will be copied to the templates directory.
    // 2. if templateLocation is a local archive, it will be extracted to the templates directory.
    // 3. if templateLocation is a remote URL, it will download and extract to the templates directory.
    // 4. if templateLocation is a remote repository, in the form 'repository_name:template_name', will download and extract.
    void install(String templateLocation, String username, String password, boolean overwrite,
            IndentingPrintStream out) throws TemplateManagerException;
    
    boolean isLocalTemplate(String templateLocation);
    
    public boolean hasArchiveName( String templateName );
    public String getArchiveName( String templateName );
    public String getTemplateNameFromArchiveAndTemplatePair( String templateName );

}
