package com.velrerix.tcruntime.instance.internal.getruntime;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeSet;

/**
 * Lists runtime archives under a fixed bucket and prefix, and downloads them from there.
 */
public class S3RuntimeDownloader extends RuntimeDownloader {
	
	private static final String S3_BUCKET_NAME = "download.vendor.example";
	private static final String S3_PREFIX = "tcserver/runtimes";
	private static final String RUNTIME_STRING = "pivotal-tc-runtime-";

	AmazonS3Client s3Client;
	
	S3RuntimeDownloader() {
		this.s3Client = new AmazonS3Client();
	}
	
	@Override
	public List<String> getAvailableRuntimes() throws Exception {
		List<String> ret = new ArrayList<String>();
		ListObjectsRequest req = new ListObjectsRequest().withBucketName(S3_BUCKET_NAME).withPrefix(S3_PREFIX);
		ObjectListing runtimes = s3Client.listObjects(req);
		List<S3ObjectSummary> list = runtimes.getObjectSummaries();
		for (S3ObjectSummary runtime : list) {
			// Keys for which getRuntimeVersion returns null are left out of the result.
			String runtimeVersion = getRuntimeVersion(runtime.getKey());
			if (runtimeVersion != null)
				ret.add(runtimeVersion);
		}
		return ret;
	}
	
	/**
	 * Retrieve a full S3 path for to download a requested version
	 * @param runtimeVersion The version number of the runtime to download
	 * @param tcsVersion A concatenation of the Major and Minor version numbers (ex: 3.0)
	 * @return A full path to a runtime zip
	 * @throws AmazonClientException
	 */
	public String findFullRuntimePath(String runtimeVersion, String tcsVersion) throws AmazonClientException {
		ListObjectsRequest req = new ListObjectsRequest().withBucketName(S3_BUCKET_NAME).withPrefix(S3_PREFIX);
		ObjectListing runtimes = s3Client.listObjects(req);
		final TreeSet<String> sortedRuntimes = new TreeSet<String>(VERSION_ORDER);
		
		List<S3ObjectSummary> list = runtimes.getObjectSummaries();
		for (S3ObjectSummary runtime : list) {
			// Record each listed key; the listing holds it, so no object is fetched.
			// The TreeSet keeps keys in version order (digit runs as numbers) and drops duplicates.
			sortedRuntimes.add(runtime.getKey());
		}
		
		// Sort by name of zip to locate the latest micro version since the package names
		// have pivotal-tc-runtime-<version>.zip which sort by version when their digits are
		// compared as numbers.
		final NavigableSet<String> reversedSortedRuntimes = sortedRuntimes.descendingSet();
		
		// At this point, we have a list of available runtimes sorted such
		// that the most recent versions are at the top of the list (assuming the S3
		// naming convention holds).  We can now walk the list and use the first element
		// which starts with the version string provided. This will ensure that specific
		// version matches continue to work and that prefix matches work such as
		// 8.0 or 6.
		for (String runtime : reversedSortedRuntimes) {
			// The first match in descending order wins. For example, a request for "8.0" picks the
			// highest key starting with ".../pivotal-tc-runtime-8.0".
			if (isRuntimeMatch(runtimeVersion, runtime, tcsVersion)) {
				return runtime;
			}
		}
		// Couldn't find a match
		return null;
	}
	
	/**
	 * Checks whether the path of an available runtime starts with the
	 * requested runtime version, followed by no digit.
	 * @param runtimeVersion Which version of tc Runtime to use
	 * @param availableVersion A fully qualified path to the runtime version available
	 * @param tcsVersion The tc Server major and minor version (not used)
	 * @return True if the available runtime matches the requested version; otherwise, false.
	 */
	private boolean isRuntimeMatch(String runtimeVersion, String availableVersion, String tcsVersion) {
		// A string prefix test that ends at a version part, so "8.0.3" does not match 8.0.37 archives.
		String match = S3_PREFIX + "/" + RUNTIME_STRING + runtimeVersion;
		return availableVersion.startsWith(match) && !availableVersion.substring(match.length()).matches("\\d.*");
	}

	@Override
	public File getRuntimeFromVersionString(String version, String tcsVersion, File targetDir) throws RuntimeNotFoundException {
		try {
			final String path = findFullRuntimePath(version, tcsVersion);
			// No matching key is reported as RuntimeNotFoundException rather than null.
			if (path == null) {
				throw new RuntimeNotFoundException("Unable to locate runtime version " + version);
			}
			return getRuntime(path, targetDir);
		} catch (AmazonClientException e) {
			throw new RuntimeNotFoundException("An error occurred while attempting to contact remote server. Check Internet connection.");
		}
	}
	
	@Override
	public File getRuntime(String name, File targetDir) {
		GetObjectRequest req = new GetObjectRequest(S3_BUCKET_NAME, name);
		// The local file is named by getBaseName of the key and placed inside targetDir.
		File targetFile = new File(targetDir.getAbsoluteFile() + File.separator + getBaseName(name));
		s3Client.getObject(req, targetFile);
		return targetFile;
	}
}
