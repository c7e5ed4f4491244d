/*
 * Turns a URL or path string into a local File. http and https URLs go through HttpDownloader into
 * a temp file, other URLs are copied into a temp file marked for deletion at exit, and strings
 * that are not URLs become plain File paths.
 */
package com.velrerix.tcruntime.instance.internal.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class URIUtils {
    public static File get(URL url) throws IOException, HttpStatusHandlingException {
        try {
            File tempFile = null;
            String protocol = url.getProtocol().toLowerCase();
            // startsWith covers both "http" and "https".
            if (protocol.startsWith("http")) {
                HttpDownloader httpDownloader = new HttpDownloader(url);
                tempFile = httpDownloader.get();
            } else {
                String fileExtension = FileUtils.getFileExtension(url.getPath());
                if (fileExtension == null || fileExtension.isEmpty()) {
                    fileExtension = ".tmp";
                }
                tempFile = File.createTempFile("tcserver-", fileExtension);
                tempFile.deleteOnExit();
                // The connect and read timeouts are 10000 ms each.
                org.apache.commons.io.FileUtils.copyURLToFile(url, tempFile, 10000, 10000);
            }

            return tempFile;
        } catch (HttpStatusHandlingException e) {
            throw e;
        } catch (Exception e) {
            // Other failures are rethrown as an IOException carrying only the message, while
            // HttpStatusHandlingException passes through unchanged.
            throw new IOException(e.getMessage());
        }
    }

    public static File get(String path) throws HttpStatusHandlingException, IOException {
        try {
            URL url = new URL(path);
            return get(url);
        } catch (MalformedURLException e) {
            // A string with no valid URL protocol, such as "/tmp/app.zip", is treated as a local
            // path, and its existence is not checked.
            return new File(path);
        }
    }
}
