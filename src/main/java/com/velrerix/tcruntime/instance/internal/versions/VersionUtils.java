package com.velrerix.tcruntime.instance.internal.versions;

import com.velrerix.tcruntime.instance.internal.util.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * 
 * Helper class to hold the version identifier logic that is shared between the lifecycle, instances and versions classes.
 *
 */
public final class VersionUtils {

    public static final String TOMCAT_STRING = "tomcat-";

    private static final String VERSION_FILE_NAME = "conf/tomcat.version";

    private VersionUtils() {
        // not called
    }

    /**
     * Creates a version identifier (tomcat.version) file in the <code>root</code> directory with the specified
     * <code>version</code> as the content. If <code>runtimesDirectory</code> is not <code>null</code>, then the 
     * full path including the Runtimes Directory is set as the contents of the tomcat.version file.
     * 
     * @param root The root directory in which to store the version identifier.
     * @param version the {@link Version} to put in the version identifier.
     */
    public static void createVersionIdentifier(File root, Version version, File runtimesDirectory) {
        File versionIdentifier = getVersionIdentifier(root);
        try {
            if(runtimesDirectory == null) {
                // Only the version text is stored, so getRuntimesDirectory finds no runtimes
                // directory unless that text names an existing path relative to the working
                // directory.
                FileUtils.writeFile(String.format("%s", version), versionIdentifier, false);
            } else {
                // Stores a full runtime path, e.g. runtimes directory /opt/runtimes and version
                // 7.0.1 give "/opt/runtimes/tomcat-7.0.1". getRuntimesDirectory later reads this
                // back and takes its parent.
                FileUtils.writeFile(String.format("%s/%s%s", runtimesDirectory.getAbsolutePath(), TOMCAT_STRING, version), versionIdentifier, false);
            }
        } catch (IOException e) {
            // Wrapped unchecked so callers need not declare IOException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Tests whether or not the specified root directory <code>root</code> has a version identifier (tomcat.version) file.
     * 
     * @param root The root directory in which to look for a version identifier.
     * @return <code>true</code> if the <code>root</code> has a version identifier file, <code>false</code> otherwise.
     */
    public static boolean hasVersionIdentifier(File root) {
        File versionIdentifier = getVersionIdentifier(root);
        // A directory that happens to be named tomcat.version does not count as an identifier.
        return versionIdentifier.exists() && versionIdentifier.isFile();
    }

    /**
     * Returns a {@link Version} holding the version retrieved from the version identifier (tomcat.version) file in 
     * <code>root</code>, or <code>null</code> if no identifier file is present.
     * 
     * @param root The root directory in which to look for a version identifier.
     * @return the {@link Version} of the specified <code>root</code>, or <code>null</code> if no version identifier 
     *         file exists.
     */
    public static Version getVersion(File root) {
        if(hasVersionIdentifier(root)) {
            try {
                // A missing file gives null above, but a file that cannot be read or parsed fails
                // with a RuntimeException.
                return VersionFactory.makeVersion(FileUtils.readFile(getVersionIdentifier(root)));
            } catch (IOException e) {
                throw new RuntimeException(e);
            } catch (VersionException e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    /**
     * Deletes the version identifier (tomcat.version) in the specified <code>root</code>, if one exists. 
     * 
     * @param root The root directory in which to delete a version identifier.
     * @throws IOException if a version identifier is found but cannot be deleted. 
     */
    public static void deleteVersionIdentifer(File root) throws IOException {
        File versionIdentifier = getVersionIdentifier(root);
        // A missing file is not an error; only a file that exists and cannot be deleted throws.
        if(versionIdentifier.exists() && ! versionIdentifier.delete()) {
            throw new IOException(String.format("Unable to delete '%s'", versionIdentifier.getAbsolutePath()));
        }
    }

    private static File getVersionIdentifier(File root) {
        // The identifier always lives at root/conf/tomcat.version.
        return new File(root, VERSION_FILE_NAME);
    }

    /**
     * Returns the parent directory of the runtime path stored in tomcat.version if that path exists.
     * Otherwise, returns null. 
     * 
     * @param instanceRoot The root directory in which to retrieve the Runtimes Directory.
     * @return directory where the runtime is located.
     */
    public static File getRuntimesDirectory(File instanceRoot) {
        File versionIdentifierFile = getVersionIdentifier(instanceRoot);
        String versionIdentifierText = null;
        try {
            versionIdentifierText = FileUtils.readFile(versionIdentifierFile);
        } catch (IOException e) {
            // A missing or unreadable identifier yields null rather than an exception.
            return null;
        }
        File testPath = new File(versionIdentifierText);
        if(testPath.exists()) {
            // For "/opt/runtimes/tomcat-7.0.1" this returns "/opt/runtimes". If the stored runtime
            // path no longer exists, the result is null.
            return testPath.getParentFile();
        }
        return null;
    }

}
