/*
 * Finds, downloads, installs and removes tc Runtime versions, keeping two catalogs: remote
 * runtimes parsed from a RuntimeRepository, and local runtimes found by scanning the runtimes
 * directory for "tomcat-" subdirectories. Remote data is parsed once and cached behind
 * isInitialized; initialize(true) forces a re-parse. The local list is rebuilt from disk on almost
 * every local query. Remote lookups and downloads only happen when the download-missing-runtimes
 * property is enabled. When a version is missing, suggestFromVersion builds a "Did you mean"
 * message from same-major candidates.
 */
package com.velrerix.tcruntime.instance.internal.runtimes;

import com.velrerix.tcruntime.instance.internal.repository.RuntimeRepository;
import com.velrerix.tcruntime.instance.internal.util.FileUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.util.TcServerConfigurationProperties;
import com.velrerix.tcruntime.instance.internal.util.Unzip;
import com.velrerix.tcruntime.instance.internal.versions.Version;
import com.velrerix.tcruntime.instance.internal.versions.VersionException;
import com.velrerix.tcruntime.instance.internal.versions.VersionFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.NavigableSet;
import java.util.SortedSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StandardRuntimeManager implements RuntimeManager
{
    /**
     * The logger is named after the RuntimeManager interface rather than this class, so its log
     * level is configured under that name.
     */
    static final Logger             logger               = Logger.getLogger(RuntimeManager.class.getName());

    private final static String     RUNTIME_NOT_FOUND_MESSAGE = "tc Runtime version %s not found.";
    private final static String     DID_YOU_MEAN_MESSAGE = "tc Runtime version %s not found. Did you mean %s?";
    private final static String     RUNTIME_URL_NULL_MESSAGE = "URL of runtime is null. This indicates a severe error. Please contact support";
    private final static String     UNABLE_TO_DOWNLOAD_ARCHIVE_MESSAGE = "Unable to download archive: %s";
    private final static String     USING_RUNTIME_MESSAGE = "Using tc Runtime version %s";
    private final static String     LOCAL_REPO_EXCEPTION_LOG_MESSAGE = "While looking for local version: %s";
    private final static String     REMOTE_REPO_EXCEPTION_LOG_MESSAGE = "While looking for remote version: %s";
    private final static String     ATTEMPTING_TO_DOWNLOAD_MESSAGE = "Attempting to download and install tc Runtime version %s";
    private final static String     UNABLE_TO_DETERMINE_PATH_MESSAGE = "Exception while attempting to determine path: %s";
    private final static String     DIRECTORY_DOESNT_EXIST_MESSAGE = "Directory %s doesn't exist, creating";
    private final static String     UNABLE_TO_CREATE_DIRECTORY = "Unable to create directory %s";
    private final static String     CANT_WRITE_TO_DIRECTORY_MESSAGE = "Can not write to %s, aborting.";
    private final static String     EXTRACTING_TC_RUNTIME_MESSAGE = "Extracting tc Runtime version %s to %s";
    private final static String     UNABLE_TO_EXTRACT_ARCHIVE_MESSAGE = "Unable to extract archive: %s";
    private final static String     NO_VERSIONS_AVAILABLE_MESSAGE = "Unable to locate any remote tc Runtime candidates and no local tc Runtimes found.";
    private final static String     UNEXPECTED_ERROR_DURING_VALIDATION_MESSAGE = "An unexpected error occurred while attempting to validate tc Runtime Version %s: %s";
    private final static String     INITIALIZED_WITH_FORCE_STATUS_MESSAGE = "Initialized with force = %s";
    private final static String     RUNTIME_DIRECTORY_PREFIX          = "tomcat-";
    private final static String     ADDING_LOCAL_RUNTIME_LOG_MESSAGE = "Adding local tc Runtime: %s";
    private final static String     USING_LOCAL_RUNTIME_LOG_MESSAGE = "Using version = %s and URL = %s";

    /**
     * Supplies the remote catalog through parse() and getAll(), downloads archives through
     * getFile(), and owns the runtimes directory that local scans and extraction use.
     */
    RuntimeRepository               runtimeRepository;
    /**
     * Null until initialize() succeeds. After that it is replaced only by a forced or first-time
     * parse, never by local rescans.
     */
    Runtimes                        remoteRuntimes;
    /**
     * Null until the first initialize_local(). It is rebuilt as a new object on each rescan, so
     * references obtained earlier become stale.
     */
    Runtimes                        localRuntimes;
    /**
     * Set only after a successful parse. A failed parse leaves it false, so the next initialize()
     * tries again.
     */
    boolean                         isInitialized;
    IndentingPrintStream            out;
    /**
     * Read once at construction. It controls whether remote runtimes are consulted by lookups,
     * existence checks, suggestions and getLatestVersion.
     */
    boolean                         onDemandEnabled;

    public StandardRuntimeManager(RuntimeRepository runtimeRepository,
                                  IndentingPrintStream out,
                                  TcServerConfigurationProperties tcServerConfigurationProperties) {
        this.runtimeRepository = runtimeRepository;
        // A null stream is replaced by one that discards every byte, so the many out.println calls
        // need no null checks.
        if (out != null) {
            this.out = out;
        } else {
            this.out = new IndentingPrintStream(new PrintStream(new OutputStream() { public void write(int b){} }));
        }
        // tcServerConfigurationProperties must be non-null because it is dereferenced here.
        // On-demand download defaults to false when the property is absent.
        onDemandEnabled = tcServerConfigurationProperties.getBooleanProperty(TcServerConfigurationProperties.PROP_DOWNLOAD_MISSING_RUNTIMES, false);
    }

    public File getRuntimesDirectory()
    {
        return runtimeRepository.getRuntimesDirectory();
    }

    public void setRuntimesDirectory(File directory) throws RuntimeManagerException
    {
        // Only the local catalog is rescanned for the new directory. The cached remote catalog is
        // left as it was.
        runtimeRepository.setRuntimesDirectory(directory);
        initialize_local();
    }

    public Runtimes getAvailableRemoteRuntimes() throws RuntimeManagerException
    {
        initialize();
        return remoteRuntimes;
    }

    public boolean versionExists(Version version) throws RuntimeManagerException {
        // The local directory is checked first, so an installed version is reported without
        // touching the remote repository. A remote check, which may trigger a repository parse,
        // happens only when on-demand is enabled.
        if ( localVersionExists(version) ) {
            return true;
        } else if ( onDemandEnabled ) {
            return remoteVersionExists(version);
        } else {
            return false;
        }
   }

    public boolean localVersionExists(Version version) throws RuntimeManagerException {
        initialize_local();
        // Rescans the directory on each call, so a runtime extracted or deleted by other means is
        // reflected immediately.
        return (localRuntimes.get(version) != null);
    }

    public boolean remoteVersionExists(Version version) throws RuntimeManagerException {
        initialize();
        return (remoteRuntimes.get(version) != null);
    }

    public Runtime useVersion(Version version) throws RuntimeManagerException, RuntimeNotFoundException
    {
        Runtime runtime = null;

        // Resolution order is local first, then remote download if allowed, otherwise a failure
        // whose message comes from suggestFromVersion. Note that suggestFromVersion may itself
        // throw RuntimeManagerException while parsing the repository.
        if ( localVersionExists(version) ) {
            runtime = getLocalVersion(version);
            out.println(String.format(USING_RUNTIME_MESSAGE, version));
        }  else if ( isOnDemandEnabled() && remoteVersionExists(version)) {
            try {
                out.println(String.format(ATTEMPTING_TO_DOWNLOAD_MESSAGE, version));
                runtime = downloadAndInstallRuntime(version);
    
            } catch (Exception e) {
                logger.log(Level.FINE,
                        String.format(REMOTE_REPO_EXCEPTION_LOG_MESSAGE,
                                      e.getMessage()),
                        e);
                throw new RuntimeManagerException(e.getMessage());
            }
        } else {
            throw new RuntimeNotFoundException(suggestFromVersion(version));
        }

        return runtime;
    }

    public Runtime getRemoteVersion(Version version) throws RuntimeManagerException
    {
        initialize();
        return (remoteRuntimes.get(version));
    }

    public Runtime getLocalVersion(Version version) throws RuntimeManagerException
    {
        initialize_local();
        return (localRuntimes.get(version));
    }

    /**
     * Unlike useVersion, this never downloads. It returns a remote entry, which may not be
     * installed, when the version exists only remotely and on-demand is enabled.
     */
    public Runtime getVersion(Version version) throws RuntimeNotFoundException
    {
        Runtime runtime = null;

        try {
            runtime = getLocalVersion(version);

        } catch (RuntimeManagerException e) {
            logger.log(Level.FINE,
                    String.format(LOCAL_REPO_EXCEPTION_LOG_MESSAGE,
                                  e.getMessage()),
                    e);
        }

        if ((runtime == null) && onDemandEnabled) {
            try {
                runtime = getRemoteVersion(version);
    
            } catch (RuntimeManagerException e) {
                logger.log(Level.FINE,
                        String.format(REMOTE_REPO_EXCEPTION_LOG_MESSAGE,
                                      e.getMessage()),
                        e);
            }
        }

        if (runtime == null) {
            // The throw sits inside a try because suggestFromVersion can throw
            // RuntimeManagerException. In that case the plain not-found message is used instead of
            // suggestions.
            try {
                throw new RuntimeNotFoundException(suggestFromVersion(version));
                
            } catch (RuntimeManagerException e) {
                throw new RuntimeNotFoundException(String.format(RUNTIME_NOT_FOUND_MESSAGE, version));
            }
        }

        return runtime;
    }

    public Runtime downloadAndInstallRuntime(Version version)
        throws RuntimeManagerException, RuntimeNotFoundException, RuntimeDirectoryException
    {
        // Forces a fresh parse of the repository and a local rescan before the lookup, so the
        // download uses current remote data.
        initialize(true);
        Runtime runtime = getRemoteVersion(version);
        
        if (runtime == null) {
            throw new RuntimeNotFoundException(String.format(RUNTIME_NOT_FOUND_MESSAGE, version));
        } else if (runtime.isInstalled()) {
            return runtime;
        }
        
        URL url = runtime.getUrl();

        if (url == null) {
            throw new RuntimeManagerException(RUNTIME_URL_NULL_MESSAGE);
        }

        File runtimeArchive;

        try {
            runtimeArchive = runtimeRepository.getFile(url);

        } catch (Exception e) {
            e.printStackTrace();
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new RuntimeManagerException(String.format(UNABLE_TO_DOWNLOAD_ARCHIVE_MESSAGE, e.getMessage()));
        }

        // The downloaded archive is scheduled for deletion when the JVM exits, so it does not
        // linger after extraction.
        runtimeArchive.deleteOnExit();
        
        Unzip archiveZip;

        try {
            archiveZip = new Unzip(runtimeArchive.getCanonicalPath(), out, false);
            
        } catch (IOException e) {
            logger.log(Level.FINE, e.getMessage(), e);
            throw new RuntimeManagerException(String.format(UNABLE_TO_DETERMINE_PATH_MESSAGE, e.getMessage()));
        }

        File runtimesDirectory;

        try {
            // The canonical directory is used for the existence, creation and writability checks
            // and for the progress message.
            runtimesDirectory = runtimeRepository.getRuntimesDirectory().getCanonicalFile();

        } catch (IOException e) {
            logger.log(Level.FINE, e.getMessage(), e);
            throw new RuntimeManagerException(String.format(UNABLE_TO_DETERMINE_PATH_MESSAGE, e.getMessage()));
        }

        // A missing directory is created including its parents. An existing one must be writable,
        // otherwise a RuntimeDirectoryException stops the install before extraction starts.
        if (!runtimesDirectory.exists()) {
            logger.info(String.format(DIRECTORY_DOESNT_EXIST_MESSAGE, runtimesDirectory));

            if (!runtimesDirectory.mkdirs()) {
                logger.info(String.format(UNABLE_TO_CREATE_DIRECTORY, runtimesDirectory));
                throw new RuntimeDirectoryException(String.format(UNABLE_TO_CREATE_DIRECTORY, runtimesDirectory));
            }
        } else if (!runtimesDirectory.canWrite()) {
            logger.info(String.format(CANT_WRITE_TO_DIRECTORY_MESSAGE, runtimesDirectory));
            throw new RuntimeDirectoryException(String.format(CANT_WRITE_TO_DIRECTORY_MESSAGE, runtimesDirectory));
        }

        out.println(String.format(EXTRACTING_TC_RUNTIME_MESSAGE, version, runtimesDirectory));

        try {
            // Extracts into the repository's directory as returned by getRuntimesDirectory, not
            // the canonical copy checked above. The returned object is the remote catalog entry,
            // and the local catalog is not rescanned here.
            archiveZip.unzip(runtimeRepository.getRuntimesDirectory());
            
        } catch (Exception e) {
            logger.log(Level.FINE, e.getMessage(),
                    e);
            throw new RuntimeManagerException(String.format(UNABLE_TO_EXTRACT_ARCHIVE_MESSAGE, e.getMessage()));
        }

        return runtime;
    }

    public Version getLatestVersion() throws RuntimeManagerException, RuntimeNotFoundException
    {
        Runtime remoteRuntime = null;
        Runtime localRuntime = null;
       
        // Remote runtimes are consulted only when on-demand is enabled. Otherwise remoteRuntime
        // stays null and the local result decides.
        if ( onDemandEnabled ) {
            remoteRuntime = getLatestRemoteRuntime();
        }
        initialize_local();
        localRuntime = getLatestLocalRuntime();
        
        if ( localRuntime != null && remoteRuntime != null ) {
            // A tie goes to the local runtime, since only a strictly smaller compareTo result
            // picks the remote one. For example, if both sides hold the same version, that version
            // is returned from the local entry.
            if ( localRuntime.compareTo(remoteRuntime) < 0 ) {
                return remoteRuntime.getVersion();
            } else {
                return localRuntime.getVersion();
            }
        } else if ( remoteRuntime != null ) {
            return remoteRuntime.getVersion();
        } else if ( localRuntime != null ) { 
            return localRuntime.getVersion();
        } else {
            // Thrown only when neither catalog has any runtime. An empty directory with on-demand
            // disabled is enough to trigger it.
            throw new RuntimeNotFoundException(NO_VERSIONS_AVAILABLE_MESSAGE);
        }
    }

    public Version getLatestRemoteVersionFromMajorVersion(final Version version)
        throws RuntimeManagerException
    {
        initialize();
        // Delegates to Runtimes.getLatestFromMajorVersion using only the major component of the
        // given version.
        return remoteRuntimes.getLatestFromMajorVersion(version.getMajorVersion());
    }

    public Version getLatestRemoteVersionFromMajorVersion(final int majorVersion)
            throws RuntimeManagerException
        {
            initialize();
            return remoteRuntimes.getLatestFromMajorVersion(majorVersion);
        }

    public Version getLatestLocalVersionFromMajorVersion(final int majorVersion)
            throws RuntimeManagerException
        {
            initialize_local();
            return localRuntimes.getLatestFromMajorVersion(majorVersion);
        }

    public Version getLatestLocalVersionFromMajorVersion(final Version version)
            throws RuntimeManagerException
    {
        initialize_local();
        return localRuntimes.getLatestFromMajorVersion(version.getMajorVersion());
    }

    public Runtime getLatestRemoteRuntime()
        throws RuntimeManagerException
    {
        initialize();
        if ((remoteRuntimes.getRuntimes() != null) && (remoteRuntimes.getRuntimes().size() > 0)) {
            // last() gives the greatest element in the sorted set's ordering. The size check
            // avoids the NoSuchElementException that last() throws on an empty set.
            return remoteRuntimes.getRuntimes().last();
        } else {
            return null;
        }
    }

    public Runtime getLatestLocalRuntime()
        throws RuntimeManagerException
    {
        initialize_local();
        if ((localRuntimes.getRuntimes() != null) && (localRuntimes.getRuntimes().size() > 0)) {
            return localRuntimes.getRuntimes().last();
        } else {
            return null;
        }
    }

    public boolean isOnDemandEnabled()
    {
        return onDemandEnabled;
    }

    public void validateVersion(Version version) throws RuntimeNotFoundException
    {     
        try {
            // Repository parsing is attempted only when remote runtimes matter. Its failure
            // becomes a RuntimeNotFoundException with the validation message rather than a
            // RuntimeManagerException.
            if ( isOnDemandEnabled() ) {
               initialize();
            } else {
               initialize_local();
            }

        } catch (RuntimeManagerException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new RuntimeNotFoundException(String.format(UNEXPECTED_ERROR_DURING_VALIDATION_MESSAGE,
                                                             version, e.getMessage()));
        }

        // The result is discarded. The call is made only for its RuntimeNotFoundException when the
        // version cannot be found.
        getVersion(version);
    }

    public String suggestFromVersion(Version version) throws RuntimeManagerException
    {
        // Always parses the remote repository on first use, even when on-demand is disabled.
        // Remote entries are still only added below if on-demand is on.
        initialize();
        
        Runtimes suggestedRuntimes = new Runtimes();
        
        // If we can do on demand then add the remote runtimes of the same major version
        if ( onDemandEnabled ) {
            for ( Runtime runtime : remoteRuntimes.getRuntimes() ) {
                if ( runtime.getVersion().getMajorVersion() == version.getMajorVersion() ) {
                    suggestedRuntimes.addRuntime(runtime);
                }
            }
        }

        // Add the local runtimes of the same major version that are not listed yet
        for ( Runtime runtime : localRuntimes.getRuntimes() ) {
            if ( runtime.getVersion().getMajorVersion() == version.getMajorVersion() ) {
                // Remote entries take precedence. A local runtime is added only if no runtime with
                // the same version is already present.
                if ( suggestedRuntimes.get(runtime.getVersion()) == null ) {
                    suggestedRuntimes.addRuntime(runtime);
                }
            }
        }

        // Returns the plain message when no candidate shares the requested major version.
        if ( suggestedRuntimes.size() == 0 ) {
            return String.format(RUNTIME_NOT_FOUND_MESSAGE, version);
        }
        
        // Does this list contain an element with matching minor and patch number?
        Runtimes closeMatches = new Runtimes();
        for ( Runtime runtime : suggestedRuntimes ) {
            Version thisRuntimeVersion = runtime.getVersion();            
            // Candidates agreeing in both minor and patch with the request are offered on their
            // own, ahead of the top-three fallback.
            if ( (thisRuntimeVersion.getMinorVersion() == version.getMinorVersion()) &&
                 (thisRuntimeVersion.getPatchVersion() == version.getPatchVersion())) {
                closeMatches.addRuntime(runtime);
            }
        }
        
        if ( closeMatches.size() > 0 ) {
            return String.format(DID_YOU_MEAN_MESSAGE, version, makeListOfRuntimeOptions(closeMatches.getRuntimes()));
        }

        // Limit suggestions to the 3 highest
        NavigableSet<Runtime> runtimesSet = (NavigableSet<Runtime>) suggestedRuntimes.getRuntimes();
        int count = 0;
        suggestedRuntimes = new Runtimes();
        for ( Runtime runtime : runtimesSet.descendingSet() ) {
            if ( count >= 3 ) {
                break;
            }
            suggestedRuntimes.addRuntime(runtime);
            count++;
        }
        return String.format(DID_YOU_MEAN_MESSAGE, version, makeListOfRuntimeOptions(suggestedRuntimes.getRuntimes()));
   }

    public void removeRuntime(Version version) throws RuntimeNotFoundException, RuntimeManagerException
    {        
        // Throws RuntimeNotFoundException when the version is unknown. A remote-only entry that is
        // not installed is silently left alone.
        Runtime runtime = getVersion(version);
        if ( runtime.isInstalled() ) {
            // Rebuilds the directory name from the prefix and the version's string form. For
            // example, version 7.0.30 maps to "tomcat-7.0.30" under the runtimes directory.
            File path = new File(getRuntimesDirectory(), RUNTIME_DIRECTORY_PREFIX + version.toString());
            try {
                FileUtils.deepDelete(path);
                // The catalog entry is removed only after the deep delete succeeds, so a failed
                // delete keeps the runtime listed.
                localRuntimes.removeRuntime(runtime);
            } catch (IOException e) {
                logger.log(Level.FINE, e.getMessage(), e);
                throw new RuntimeManagerException(e.getMessage());
            }
        }
        
    }

    public Runtimes getLocalRuntimes()
    {
        // Returns the cached object without rescanning, so this is null if no local scan has
        // happened yet.
        return localRuntimes;
    }

    void initialize() throws RuntimeManagerException
    {
        initialize(false);
    }

    void initialize(boolean force) throws RuntimeManagerException
    {

        // Without force, the parse runs only once per successful initialization.
        if (force || !isInitialized) {
            logger.log(Level.FINE,
                    String.format(INITIALIZED_WITH_FORCE_STATUS_MESSAGE,
                                  force));
            
            try {
                runtimeRepository.parse();
                
            } catch (IOException e) {
                logger.log(Level.FINE,
                        e.getMessage(),
                        e);
                throw new RuntimeManagerException(e.getMessage());
            }

            remoteRuntimes = new Runtimes(runtimeRepository.getAll());
            // Set only after parse and getAll complete, then the local directory is rescanned so
            // both catalogs reflect the same moment.
            isInitialized = true;
         
            // Reload the local runtimes from the directories in the runtimes directory
            initialize_local();
        }

        
    }
    
    void initialize_local() throws RuntimeManagerException
    {
        localRuntimes = loadLocalRuntimes();
    }

    private Runtimes loadLocalRuntimes()
    {
        Runtimes runtimes = new Runtimes();
        
        FileFilter directoryFilter = new FileFilter() {
            public boolean accept(File file) {
                if ( file.isDirectory() && file.getName().startsWith(RUNTIME_DIRECTORY_PREFIX)) {
                    return true;
                } else {
                    return false;
                }
            }            
        };
        // File.listFiles returns null when the directory does not exist or cannot be read, which
        // results in an empty catalog.
        File[] files = getRuntimesDirectory().listFiles(directoryFilter);
        if ( files != null ) {
            for ( File file : files ) {
                try {
                    // Canonicalizing resolves symbolic links and relative segments before the file
                    // URL is built.
                    file = file.getCanonicalFile();
                    logger.log(Level.FINE, String.format(ADDING_LOCAL_RUNTIME_LOG_MESSAGE, file));
                    URL fileUrl = file.toURI().toURL();
                    // The full directory name, including the "tomcat-" prefix, is passed to
                    // VersionFactory.
                    Version version = VersionFactory.makeVersion(file.getName());
                    logger.log(Level.FINE, String.format(USING_LOCAL_RUNTIME_LOG_MESSAGE, version, fileUrl));
                    runtimes.addRuntime(new Runtime(version, fileUrl, true));
                } catch (MalformedURLException e) {
                    logger.log(Level.FINE, e.getMessage(), e);
                } catch (IOException e) {
                    logger.log(Level.FINE, e.getMessage(), e);
                } catch (VersionException e) {
                    logger.log(Level.FINE, e.getMessage(), e);
                }
            }
        }
        
        return runtimes;
    }

    private String makeListOfRuntimeOptions(SortedSet<Runtime> options)
    {
        StringBuilder sbStr = new StringBuilder();
        int i = 0;
        int size = options.size();
        // A single option is rendered by Runtime.toString() rather than by its version's
        // toString(), which the other branches use.
        if ( size == 1 ) { return options.last().toString(); }
        for ( Runtime runtime : options ) {
            i++;
            // The separator is chosen per position. With three options a, b, c the loop builds "a,
            // b, or c"; with two it builds "a or b"; an empty set yields "".
            if ( i > 1 && i != size ) {
                sbStr.append(", ");
            } else if ( i > 1 && size == 2 ) {
                sbStr.append(" or ");
            } else if ( i == size ) {
                sbStr.append(", or ");
            }
            sbStr.append(runtime.getVersion().toString());
        }
        return sbStr.toString();
    }
}
