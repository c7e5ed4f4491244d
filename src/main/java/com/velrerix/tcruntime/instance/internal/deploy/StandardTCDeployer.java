package com.velrerix.tcruntime.instance.internal.deploy;

import com.velrerix.tcruntime.instance.internal.util.FileUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Copies a .war file or an exploded directory into the instance's deploy directory, first removing
 * any earlier copy for the same context path.
 */
public class StandardTCDeployer implements TCDeployer {

  private final static Logger LOGGER = Logger.getLogger(StandardTCDeployer.class.getName());
  private final static String WAR_EXT = ".war";

  public void deploy(File source, String contextPath, File instanceRoot, String vhost, IndentingPrintStream out) throws TCDeployerException {

	// The result is relative to instanceRoot and is resolved against it below.
	String appBase = findAppBase(instanceRoot, vhost);

	// Add '/' at the end of the path to denote a directory
	if (!appBase.endsWith("/")) {
	  appBase = String.format("%s/", appBase);
	}

	// For example, instanceRoot /opt/i1 and contextPath app.war resolve to
	// /opt/i1/webapps/app.war.
	File contextPathDirectory = new File(new File(instanceRoot, appBase), contextPath);

	// The purge runs before the copy so leftovers from an earlier deploy of this context path are
	// gone before the new content lands.
	checkAndPurgeContextPathIfExists(source, contextPathDirectory, out);

	if (source.isFile()) {
	  try {
		FileUtils.copy(source, contextPathDirectory);
	  } catch (IOException ioe) {
		// Only the message is kept: the IOException itself is not attached to the
		// TCDeployerException.
		LOGGER.log(Level.FINE, ioe.getMessage());
		throw new TCDeployerException(ioe.getMessage());
	  }
	} else if (source.isDirectory()) {
	  try {
		FileUtils.recursiveCopy(source, contextPathDirectory);
	  } catch (IOException ioe) {
		LOGGER.log(Level.FINE, ioe.getMessage());
		throw new TCDeployerException(ioe.getMessage());
	  }
	} else {
	  // This also covers a source that does not exist.
	  throw new TCDeployerException((String.format("Source '%s' is neither directory or file", source)));
	}
  }

  /**
   * Deletion failures are printed and logged but never thrown, so deploy goes on to copy
   * regardless.
   */
  private void checkAndPurgeContextPathIfExists(File source, File contextPathDirectory, IndentingPrintStream out) {
	// Start checking to see if a destination already exists
	if (source.exists()) {
	  // Only a file source deployed under a name ending in .war (any case) can have an expanded
	  // sibling directory.
	  if (source.isFile() && contextPathDirectory.getName().toLowerCase().endsWith(WAR_EXT)) {
		// Handle case where war was unpacked by checking for the expanded
		// destination where the war would be unpacked and use that instead of contextPathDirectory
		String expandedDirectoryName = null;
		try {
		  expandedDirectoryName = contextPathDirectory.getCanonicalPath();
		} catch (IOException e) {
		  LOGGER.log(Level.SEVERE, e.getMessage());
		  // The absolute path is not resolved, so links and ".." stay in it.
		  expandedDirectoryName = contextPathDirectory.getAbsolutePath();
		}
		// For example, /opt/i1/webapps/app.war gives /opt/i1/webapps/app. Only a ".war" that ends
		// the path counts, so a name ending in ".WAR" gives -1 and nothing is deleted here, even
		// when a parent directory's name holds ".war".
		int lastIndexOfWarExt = expandedDirectoryName.endsWith(WAR_EXT)
			? expandedDirectoryName.length() - WAR_EXT.length() : -1;
		// Using > 0 keeps a path that begins with ".war" from yielding an empty directory name.
		if (lastIndexOfWarExt > 0) {
		  File destinationDir = new File(expandedDirectoryName.substring(0, lastIndexOfWarExt));
		  if (destinationDir.exists()) {
			try {
			  out.indent();
			  out.println(String.format("Context Path destination '%s' exists, deleting", destinationDir));
			  out.outdent();
			  FileUtils.deepDelete(destinationDir);
			} catch (IOException e) {
			  out.println(e.getMessage());
			  LOGGER.log(Level.SEVERE, e.getMessage());
			}
		  }
		}
	  }

	  // Check if the destination exists and delete it if it does
	  if (contextPathDirectory.exists() && contextPathDirectory.isDirectory() && contextPathDirectory.exists()) {
		try {
		  out.indent();
		  out.println(String.format("Context Path destination '%s' exists, deleting", contextPathDirectory.getCanonicalFile()));
		  out.outdent();
		  FileUtils.deepDelete(contextPathDirectory);
		} catch (IOException e) {
		  LOGGER.log(Level.SEVERE, e.getMessage());
		}
	  }
	}
  }

  /**
   * @return String path to the deploy location, relative to the instance directory
   */
  private String findAppBase(File instanceRoot, String vhost) {
	// Returned without a trailing slash; deploy appends one.
	return "webapps";
  }
}
