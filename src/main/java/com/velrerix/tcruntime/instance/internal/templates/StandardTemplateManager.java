/*
 * Installs templates into a templates directory from four kinds of location: a local directory,
 * which is copied; a local archive, which is unzipped; a URL, which is downloaded over HTTP to a
 * temporary zip and then unzipped; and a repository:template pair, which is fetched through the
 * template repository and unzipped. install checks the location in that order and passes it to the
 * matching helper. Repository access first goes through initialize, which reads the repository
 * once and caches the outcome. Lower-level failures become TemplateManagerException or
 * CommandExecutionFailedException with a message for the user.
 */
package com.velrerix.tcruntime.instance.internal.templates;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.repository.TemplateRepository;
import com.velrerix.tcruntime.instance.internal.util.DirectoryExistsException;
import com.velrerix.tcruntime.instance.internal.util.FileUtils;
import com.velrerix.tcruntime.instance.internal.util.HttpDownloader;
import com.velrerix.tcruntime.instance.internal.util.HttpStatusHandlingException;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.util.Unzip;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.SortedSet;
import java.util.logging.Logger;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;

public class StandardTemplateManager implements TemplateManager {

    private static final Logger logger = Logger.getLogger(StandardTemplateManager.class.getName());
    /**
     * The first %s takes the status code and the exception's message, and the second takes a hint
     * for the user.
     */
    private static final String HTTP_RESPONSE_MESSAGE = "Server returned: %s. %s";

    /**
     * Not final, since setTemplatesDirectory may repoint it, and every extract and copy reads the
     * current value.
     */
    private File templatesDirectory;
    private final TemplateRepository templateRepository;
    /**
     * Null until the repository is first needed; it is then read once.
     */
    private Boolean initialized;

    public StandardTemplateManager(File templatesDirectory, TemplateRepository templateRepository) {
        this.templatesDirectory = templatesDirectory;
        this.templateRepository = templateRepository;
    }

    /**
     * Calls the repository's initialize only on first use; a false result is cached too, so later
     * calls do not retry a failed initialization.
     */
    private boolean initialize() {
        if (this.initialized == null) {
            initialized = this.templateRepository.initialize();
        }
        return initialized;
    }

    /**
     * Get the set of remote templates
     *
     * @return the sorted set of templates from the template repository.
     */
    @Override
    public SortedSet<com.velrerix.tcruntime.instance.internal.repository.xml.Template> getRemoteTemplates() {
        initialize();
        return this.templateRepository.getAll();
    }

    @Override
    public boolean isValidRemoteTemplate(String templateName) {
        // A name containing a colon is reduced to the text before it, so 'repo:tmpl' is looked up
        // as 'repo'.
        if (hasArchiveName(templateName)) {
            templateName = getArchiveName(templateName);
        }
        initialize();
        return this.templateRepository.getTemplates().getTemplate(templateName) != null;
    }

    @Override
    public void installFromRemote(String templateName, boolean overwrite, IndentingPrintStream out) throws TemplateNotFoundException, IOException, DirectoryExistsException {
        if (hasArchiveName(templateName)) {
            templateName = getArchiveName(templateName);
        }
        // A returned file that does not exist is skipped silently here, whereas
        // extractToTemplatesDirectory would throw FileNotFoundException for it.
        File downloadedArchive = downloadTemplateFromRepository(templateName, out);
        if (downloadedArchive.exists()) {
            extractToTemplatesDirectory(downloadedArchive, overwrite, out);
        }
    }

    @Override
    public void install(String templateLocation, String username, String password, boolean overwrite, IndentingPrintStream out) throws TemplateManagerException {
        File archive;
        try {
            // The temporary zip is created up front even when the location turns out to be local
            // or a repository pair; only the URL branch writes to it, and it is removed when the
            // JVM exits.
            archive = File.createTempFile("tcserver-admin-get-template-", ".zip");
        } catch (IOException e) {
            throw new TemplateManagerException(String.format("Error while creating temporary file in '%s': %s", System.getProperty("java.io.tmpdir"), e.getMessage()));
        }
        archive.deleteOnExit();

        try {
            // Local files are tried first, so 'repo:tmpl' is checked as a local file named 'tmpl';
            // if none exists, it is tested as a URL, which fails because 'repo' is not a known
            // protocol, and so it reaches the repository branch.
            if (!isLocalTemplate(templateLocation)) {
                if (isURL(templateLocation)) {
                    // A password is requested only when a username is given, and a null or empty
                    // password then prompts the user.
                    if (username != null && !username.isEmpty()) {
                        password = getPassword(password);
                    }
                    downloadFromURL(templateLocation, archive, username, password, overwrite, out);
                } else {
                    // repository:template
                    if (hasArchiveName(templateLocation)) {
                        templateLocation = getTemplateNameFromArchiveAndTemplatePair(templateLocation);
                    }
                    installFromRemote(templateLocation, overwrite, out);
                }
            } else {
                if (isDir(templateLocation)) {
                    copyFromSourceDirectory(new File(templateLocation), this.templatesDirectory, out);
                } else {
                    // The local archive takes the place of the temporary file in this variable,
                    // and the temporary file stays empty until it is deleted on exit.
                    archive = new File(templateLocation);
                    extractToTemplatesDirectory(archive, overwrite, out);
                }
            }
        } catch (UnknownHostException e) {
            throw new TemplateManagerException("Unknown Host Exception Occurred: " + e.getMessage());
        } catch (ClientProtocolException e) {
            throw new TemplateManagerException("Client Protocol Exception Occurred: " + e.getMessage());
        } catch (SSLHandshakeException e) {
            throw new TemplateManagerException("SSL Certificate Validation Failed: " + e.getMessage());
        } catch (IOException e) {
            throw new TemplateManagerException("IO Exception Occurred: " + e.getMessage());
        } catch (URISyntaxException e) {
            throw new TemplateManagerException("Invalid URL Syntax: " + e.getMessage());
        } catch (Exception e) {
            throw new TemplateManagerException(e.getMessage());
        }

    }

    @Override
    public boolean isInitialized() {
        // Triggers the one-time repository initialization if it has not run yet.
        return initialize();
    }

    @Override
    public void setTemplatesDirectory(File templatesDirectory) {
        this.templatesDirectory = templatesDirectory;
    }

    private File downloadTemplateFromRepository(String templateName,IndentingPrintStream out) throws TemplateNotFoundException {
        initialize();
        // Any failure from the repository fetch is reported as TemplateNotFoundException carrying
        // only the original message.
        if (this.templateRepository.exists(templateName)) {
            out.println("Downloading archive: "+ templateName+ " from repository");
            try {
                return this.templateRepository.getTemplate(templateName);
            } catch (Exception e) {
                throw new TemplateNotFoundException(e.getMessage());
            }
        } else {
            throw new TemplateNotFoundException("Template: " +templateName+ " doesn't exist.");
        }
    }

    private void extractToTemplatesDirectory(File sourceArchive, boolean overwrite, IndentingPrintStream out) throws IOException, DirectoryExistsException {

        if (!sourceArchive.exists()) {
            throw new FileNotFoundException("File: " + sourceArchive.getCanonicalPath() + " not found");
        }

        out.println("Extracting archive to " + this.templatesDirectory.getCanonicalPath());
        // Unzip receives the archive's canonical path and the overwrite flag, and how existing
        // files are handled is left to it.
        Unzip unzip = new Unzip(sourceArchive.getCanonicalPath(), out,overwrite);
        unzip.unzip(this.templatesDirectory);
        out.println("Successfully extracted archive to " + this.templatesDirectory.getCanonicalPath());
    }

    private boolean isDir(String templateLocation) {
        File directory = new File(templateLocation);
        return directory.isDirectory();
    }

    private void copyFromSourceDirectory(File source, File templatesDir,IndentingPrintStream out) throws CommandExecutionFailedException {
        try {
            out.println(String.format("Copying %s to %s.", source.getCanonicalPath(), templatesDir.getCanonicalPath()));
            // The copy lands in a subdirectory named after the source, so '/tmp/web' copied into
            // '/templates' becomes '/templates/web'; an existing one aborts the copy, and no
            // overwrite option applies on this path.
            File destination = new File(templatesDir + File.separator + source.getName());
            if (destination.exists()) {
                throw new CommandExecutionFailedException("Destination " + destination.getCanonicalPath() + " already exists");
            } else {
                FileUtils.recursiveCopy(source, destination);
                out.println("Successfully copied to templates directory");
            }
        } catch (IOException e) {
            // IO failures, including those from resolving canonical paths, become
            // CommandExecutionFailedException with only the message.
            throw new CommandExecutionFailedException(e.getMessage());
        }
    }

    // We are not checking the integrity of the template if it is an archive.
    private void downloadFromURL(String template, File archive, String username, String password, boolean overwrite, IndentingPrintStream out) throws IOException, URISyntaxException, CommandExecutionFailedException, DirectoryExistsException {
        URL templateURL = new URL(template);

        out.println("Downloading archive: " + templateURL);
        HttpDownloader downloader = new HttpDownloader(templateURL);

        try {
            downloader.get(archive, username, password);
        } catch (HttpStatusHandlingException e) {
            // Maps the status to a hint: 404 asks the user to check the URL, 401 or 403 blames the
            // credentials if both were supplied or otherwise says they may be needed, and any
            // other status is reported as unexpected.
            int statusCode = e.getStatusCode();
            String response = String.format("%s %s", statusCode, e.getMessage());
            if (statusCode == HttpStatus.SC_NOT_FOUND) {
                throw new CommandExecutionFailedException(String.format(HTTP_RESPONSE_MESSAGE, response, "Please check the URL."));
            } else if (statusCode == HttpStatus.SC_UNAUTHORIZED || statusCode == HttpStatus.SC_FORBIDDEN) {
                if (username != null && password != null) {
                    throw new CommandExecutionFailedException(String.format(HTTP_RESPONSE_MESSAGE, response, "This could indicate credentials are incorrect."));
                } else {
                    throw new CommandExecutionFailedException(String.format(HTTP_RESPONSE_MESSAGE, response, "Credentials may be required."));
                }
            } else {
                throw new CommandExecutionFailedException(String.format(HTTP_RESPONSE_MESSAGE, response, "This was an unexpected response and could indicate a temporary issue with the server or an incorrect URL."));
            }
        }

        out.println("Successfully downloaded to " + archive.getCanonicalPath());
        // Reached only when the download threw no status exception, after which the archive is
        // unzipped like a local one.
        extractToTemplatesDirectory(archive, overwrite,out);
    }

    @Override
    public boolean isLocalTemplate(String templateLocation) {
        if (hasArchiveName(templateLocation)) {
            templateLocation = getTemplateNameFromArchiveAndTemplatePair(templateLocation);
        }
        File templateLocationFile = new File(templateLocation);
        return templateLocationFile.exists();
    }

    private boolean isURL(String template) {
        try {
            URL dummy = new URL(template);
            // Any string the JDK accepts as a URL with a known protocol counts, and anything else
            // throws and falls through to false.
            return (!dummy.toString().isEmpty());
        } catch (MalformedURLException e) {
        }
        return false;
    }

    private String getPassword(String password) throws IOException {
        if (password != null && !password.isEmpty()) {
            return password;
        } else {
            System.out.print("Please enter password:");
            // Without a console (piped input, a script) the password is read as a line of input.
            if (System.console() == null) {
                return new BufferedReader(new InputStreamReader(System.in)).readLine();
            }
            return String.valueOf(System.console().readPassword());
        }
    }

    @Override
    public boolean hasArchiveName(String templateName) {
        // Any colon marks a pair, and templateName must not be null.
        int indexOf = templateName.indexOf(":");
        return indexOf > -1;
    }

    @Override
    public String getArchiveName(String templateName) {
        if (hasArchiveName(templateName)) {
            // For 'repo:tmpl' this yields 'repo', and with no colon the result is null.
            return templateName.split(":")[0];
        }
        return null;
    }

    @Override
    public String getTemplateNameFromArchiveAndTemplatePair(String templateName) {
        if (hasArchiveName(templateName)) {
            // Returns the second colon-separated segment, so 'a:b:c' gives 'b' and 'repo:tmpl'
            // gives 'tmpl'.
            return templateName.split(":")[1];
        }
        return null;
    }

}
