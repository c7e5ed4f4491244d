package com.velrerix.tcruntime.instance.internal.getruntime;

import com.amazonaws.AmazonClientException;
import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.runtimes.RuntimeNotFoundException;
import com.velrerix.tcruntime.instance.internal.util.DirectoryUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.util.Unzip;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Runs the get-runtime command. With a key it downloads the named runtime and expands it into the
 * runtime directory. Without one it lists the runtimes for this tc Server's major.minor version.
 * It always returns null.
 */
final class GetRuntimeCommandExecutor implements CommandExecutor<GetRuntimeContext> {

	private static final String TOMCAT_STRING = "tomcat-";
	private static final String INSTALLED = " - installed ";
	private final IndentingPrintStream out;
	private RuntimeDownloader downloader;
	
	GetRuntimeCommandExecutor(final IndentingPrintStream out) {
		this.out = out;
		this.downloader = new S3RuntimeDownloader();
	}
	
	@Override
	public File execute(final GetRuntimeContext context) throws CommandExecutionFailedException {
		File targetDir = DirectoryUtils.getRuntimeDirectory();
		File tmpDir = new File(System.getProperty("java.io.tmpdir"));
		
		// User specified a key, cli implies they want to download it
		if (context.hasKey()) {
			String version = context.getKey();
			// Refuses before any network call if a tomcat-<version> directory already exists, so
			// an installed runtime is never overwritten.
			if (this.isRuntimeInstalled(version)) {
				throw new CommandExecutionFailedException("Runtime version " + version + " has been detected as already being installed.");
			}			
			out.println("Downloading " + version);
			File download = null;
			try {
				// getTcsMajorMinorVersion fails here if the tcs.version system property is missing
				// or has no dot.
				download = this.downloader.getRuntimeFromVersionString(version, getTcsMajorMinorVersion(), tmpDir);
			} catch (RuntimeNotFoundException e1) {
				throw new CommandExecutionFailedException(e1.getMessage());
			}
			if (!download.exists()) {
				throw new CommandExecutionFailedException("Error downloading runtime");
			}
			try {
				Unzip unzip = new Unzip(download.toString());
				unzip.unzip(targetDir);
				out.println("Expanded " + version);
			} catch (Exception e) {
				throw new CommandExecutionFailedException("An error occurred while expanding the zip archive: " + e.getMessage());
			}
			// The archive is already expanded by now, so a failed delete is only reported and does
			// not fail the command.
			if (!download.delete()) {
				out.println("INFO: Unable to cleanup " + download.toString());
			}
		}
		
		// User just wants a list of available runtimes
		else {
			out.println("Retrieving Available Runtimes (this may take a moment)");
			boolean newVersionAvailable = false;
			String tcsVersion = getTcsMajorMinorVersion();
			List<String> runtimes = null;
			try {
				runtimes = downloader.getAvailableRuntimes();
			} catch (AmazonClientException e) {
				throw new CommandExecutionFailedException("Unable to resolve repository host. Check Internet connection. ");
			} catch (Exception e) {
				throw new CommandExecutionFailedException("An exception occurred while attempting to download archive. Check Internet connection.");
			}
			out.println();
			out.indent();
			out.println("Available Runtimes for tc Server " + tcsVersion + ".x:");
			out.println();
			out.indent();
			// Entries have the form "<tc Server version>:<runtime version>". For example,
			// "3.0.0:8.0.37.A" is shown as "8.0.37.A" when the tc Server version is "3.0".
			for (String runtime: runtimes) {
				// Only display runtimes for current tc Server major & minor
				if (runtime.startsWith(tcsVersion) && !runtime.substring(tcsVersion.length()).matches("\\d.*")) {
					if (this.isRuntimeInstalled(runtime))
						// [version].[compatibility] : [version].[runtime]
						out.println(runtime.split(":")[1] + INSTALLED);
					else
						out.println(runtime.split(":")[1]);
				}
				
				// Display message for any new tc Server releases to download
				else if (isNewerThan(runtime, tcsVersion)) {
					newVersionAvailable = true;
				}
			}
			// An empty listing still prints both headers before this message.
			if (runtimes.size() == 0) {
				out.println("No runtimes found for download");
			}
			if (newVersionAvailable) {
				String newestTcsVersion = findNewestTcsVersion(runtimes);
				out.outdent();
				out.println();
				out.println("There is a newer tc Server version available: " + newestTcsVersion);
				out.println("Please visit https://network.vendor.example/ for latest version.");
			}
			out.println();
		}
		
		
		// Both branches return null. Results are only printed.
		return null;
	}
	
	/**
	 * Sorts (digit runs as numbers) and reverses the caller's list in place, then returns the part
	 * before the colon of the first entry. For the sample below, the first entry is "3.0.0:3.0.1",
	 * which gives "3.0.0"; "3.10.0:..." would come before it.
	 */
	private String findNewestTcsVersion(List<String> runtimes) {
		Collections.sort(runtimes, RuntimeDownloader.VERSION_ORDER);
		Collections.reverse(runtimes);
		
		// 2.5.2:2.5.0	 2.5.2:2.5.1	 2.5.2:2.5.2	 3.0.0:3.0.0	 3.0.0:3.0.1
		return runtimes.get(0).split(":")[0];
	}
	
	/**
	 * Verify that a specified runtime version is already installed
	 * @param version A version of the runtime (e.g., 8.0.37.A)
	 * @return True if runtime is already installed
	 */
	private boolean isRuntimeInstalled(String version) {
		return isRuntimeInstalled(version, DirectoryUtils.getRuntimeDirectory());
	}
	
	/**
	 * Verify that a specified runtime version is already installed
	 * @param version A version of the runtime (e.g., 8.0.37.A)
	 * @param dir The directory of the runtimes that is to be checked
	 * @return True if runtime is already installed
	 */
	private boolean isRuntimeInstalled(String version, File dir) {
		// Accepts either a bare runtime version or a full listing entry. Only the part after the
		// colon names the directory.
		if (version.contains(":")) {
			// 8.0.37.A:8.0.37
			version = version.split(":")[1];
		}
		File tomcat = new File(dir.getAbsolutePath() + File.separator + TOMCAT_STRING + version);
		return tomcat.exists();
	}
	
	private String getTcsVersion() throws CommandExecutionFailedException {
		String tcsVersion = System.getProperty("tcs.version");
		if (tcsVersion == null) {
			throw new CommandExecutionFailedException("Unable to determine tc Server Version");
		}
		return tcsVersion;
	}
	
	private String getTcsMajorMinorVersion() throws CommandExecutionFailedException {
		// Splits on a literal dot. For example, "3.0.5.RELEASE" becomes "3.0". Anything after the
		// minor part is dropped.
		String[] tcsVersionArray = getTcsVersion().split("\\.");
		if (tcsVersionArray.length < 2) {
			throw new CommandExecutionFailedException("Unable to determine tc Server Major and Minor version");
		}
		return tcsVersionArray[0] + "." + tcsVersionArray[1];
	}
	
	/**
	 * Compare the Major and Minor version numbers of a runtime and tc Server version to see if a the runtime is newer.
	 * This will be used to determine whether to check for newer tc Server versions.
	 * @param runtimeVersion The runtime version in directory name form (e.g., 2.5.2.RELEASE)
	 * @param tcsVersion The tc Server major and minor version (e.g., 3.0)
	 * @return True if the runtime's Major.Minor version is greater than the tc Server version
	 */
	private boolean isNewerThan(String runtimeVersion, String tcsVersion) {
		// Only major and minor are compared. For example, "3.1.0:..." against "3.0" is newer,
		// while an equal major.minor is not. A second part that is not purely numeric, such as
		// "0:x" in "4.0:x", fails to parse and gives false.
		String[] runtimeVersionArray = runtimeVersion.split("\\.");
		String[] tcsVersionArray = tcsVersion.split("\\.");
		try {
			int runtimeVersionMajor = Integer.parseInt(runtimeVersionArray[0]);
			int runtimeVersionMinor = Integer.parseInt(runtimeVersionArray[1]);
			int tcsVersionMajor = Integer.parseInt(tcsVersionArray[0]);
			int tcsVersionMinor = Integer.parseInt(tcsVersionArray[1]);
			if (runtimeVersionMajor > tcsVersionMajor)
				return true;
			if (runtimeVersionMajor < tcsVersionMajor)
				return false;
			if (runtimeVersionMinor > tcsVersionMinor)
				return true;
			return false;
		}
		catch (NumberFormatException e) {
			// Just in case the runtime version is not in 1.1.2 format, skip and just return false
			return false;
		}
	}

}
