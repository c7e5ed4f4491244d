/*
 * Finds and downloads runtime archives kept as objects in an S3 bucket. The constructor settles
 * the bucket, key prefix and optional endpoint from environment variables with built-in defaults,
 * and builds the one client that every call shares. getRuntimeFromVersionString asks
 * findFullRuntimePath for the newest key matching a runtime version and a tcs version, then has
 * getRuntime save that object into the target directory.
 */
package com.velrerix.tcruntime.instance.internal.getruntime;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.velrerix.tcruntime.instance.internal.runtimes.RuntimeNotFoundException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeSet;

public class S3RuntimeDownloader extends RuntimeDownloader {
    
    /**
     * Used when the matching environment variable below is unset or empty.
     */
    private static final String DEFAULT_S3_BUCKET_NAME = "download.runtimes.example";
    private static final String DEFAULT_S3_PREFIX = "tcserver/runtimes";
    
    private static final String ENV_RUNTIME_OVERRIDE_BUCKETNAME = "TCS_RUNTIME_BUCKETNAME";
    private static final String ENV_RUNTIME_OVERRIDE_PREFIX = "TCS_RUNTIME_PREFIX";
    private static final String ENV_RUNTIME_OVERRIDE_ENDPOINT = "TCS_RUNTIME_ENDPOINT";

    private static final String RUNTIME_STRING = "pivotal-tc-runtime-";
    
    AmazonS3Client s3Client;
    
    /**
     * Field initializers run before the constructor body, so these hold the raw environment values
     * when the constructor's checks replace null or empty ones with the defaults.
     */
    private String bucketName = System.getenv(ENV_RUNTIME_OVERRIDE_BUCKETNAME);
    private String prefix = System.getenv(ENV_RUNTIME_OVERRIDE_PREFIX);
    private String endpoint = System.getenv(ENV_RUNTIME_OVERRIDE_ENDPOINT);
    
    S3RuntimeDownloader() {
        // An empty variable counts as unset, so TCS_RUNTIME_BUCKETNAME set to an empty string
        // still yields the default bucket.
        if (bucketName == null || bucketName.isEmpty()) {
            bucketName = DEFAULT_S3_BUCKET_NAME;
        }
        if (prefix == null || prefix.isEmpty()) {
            prefix = DEFAULT_S3_PREFIX;
        }
        // Created with no arguments, so the AWS SDK resolves credentials through its default
        // provider chain.
        s3Client = new AmazonS3Client();
        if (endpoint != null && !endpoint.isEmpty()) {
            // Another S3-compatible server, addressed with the bucket name in the path.
            s3Client.setEndpoint(endpoint);
            s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        }
    }
    
    @Override
    public List<String> getAvailableRuntimes() throws Exception {
        List<String> ret = new ArrayList<String>();
        ListObjectsRequest req = new ListObjectsRequest().withBucketName(bucketName).withPrefix(prefix);
        ObjectListing runtimes = s3Client.listObjects(req);
        List<S3ObjectSummary> list = runtimes.getObjectSummaries();         
        for (S3ObjectSummary runtime : list) {
            String runtimeVersion = getRuntimeVersion(runtime.getKey());
            if (runtimeVersion != null) {
                ret.add(runtimeVersion);
            }
        }
        return ret;
    }
    
    /**
     * Returns the full object key of the newest runtime matching both versions, or null when none
     * matches. An AmazonClientException from the listing passes to the caller.
     */
    public String findFullRuntimePath(String runtimeVersion, String tcsVersion) throws AmazonClientException { 
        ListObjectsRequest req = new ListObjectsRequest().withBucketName(bucketName).withPrefix(prefix);
        ObjectListing runtimes = s3Client.listObjects(req);
        // The TreeSet sorts keys with their digit runs compared as numbers and drops duplicates.
        // In descending order a key ending in 10 therefore ranks above one ending in 9.
        TreeSet<String> sortedRuntimes = new TreeSet<String>(VERSION_ORDER);
        List<S3ObjectSummary> list = runtimes.getObjectSummaries();         
        for (S3ObjectSummary runtime : list) {
            // The listing already holds each key, so no object is fetched here.
            sortedRuntimes.add(runtime.getKey());
        }
        // Newest keys first, so the latest matching runtime wins
        NavigableSet<String> reversedSortedRuntimes = sortedRuntimes.descendingSet();
        
        for (String runtime : reversedSortedRuntimes) { 
            if (isRuntimeMatch(runtimeVersion, runtime, tcsVersion)) {
                return runtime;
            }
        }
        return null;
    }
    
    /**
     * Matching is by prefix. With prefix tcserver/runtimes, runtime 8.0.30.A and tcs 3.1, a key
     * must start with tcserver/runtimes/pivotal-tc-runtime-8.0.30.A-3.1 followed by no digit, so
     * keys continuing with 3.10 are not accepted.
     */
    private boolean isRuntimeMatch(String runtimeVersion, String availableVersion, String tcsVersion) {
        String match = prefix + "/" + RUNTIME_STRING + runtimeVersion + "-" + tcsVersion;
        // Only the text after the match is tested, so a key continuing with a dot, a letter or
        // nothing passes, while one continuing with a digit fails.
        return availableVersion.startsWith(match) && !availableVersion.substring(match.length()).matches("\\d.*");
    }
    
    @Override
    public File getRuntimeFromVersionString(String version, String tcsVersion, File targetDir) throws RuntimeNotFoundException {
        try {
            String path = findFullRuntimePath(version, tcsVersion);
            if (path == null) {
                throw new RuntimeNotFoundException("Unable to locate runtime version " + version);
            } else {
                return getRuntime(path, targetDir);
            }
        } catch (AmazonClientException e) {
            throw new RuntimeNotFoundException("An error occurred while attempting to contact remote server. Check Internet connection.");
        }
    }

    @Override
    public File getRuntime(String name, File targetDir) {
        GetObjectRequest req = new GetObjectRequest(bucketName, name);
        File targetFile = new File(targetDir.getAbsoluteFile() + File.separator + getBaseName(name));
        s3Client.getObject(req, targetFile);
        return targetFile;
    }

    

}
