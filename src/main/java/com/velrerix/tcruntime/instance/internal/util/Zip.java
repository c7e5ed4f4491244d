/*
 * Packs files and streams into a zip archive that is opened as soon as the object is built. add
 * turns a file's canonical path into an entry name by cutting the rootDir prefix and one leading
 * separator, then passes it to write. write puts archiveBaseDir in front, copies the bytes into a
 * new entry and closes the source stream. Set rootDir and archiveBaseDir before adding the entries
 * they should affect, and call close last so the archive is finished.
 */
package com.velrerix.tcruntime.instance.internal.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Zip {

    private File archive;
    private String rootDir = "";
    private String archiveBaseDir = "";
    private ZipOutputStream zipOutputStream;

    public Zip(File zipFile) throws FileNotFoundException {
        archive = zipFile;
        // Opens or creates the target file right away, overwriting any content it already had.
        FileOutputStream fileOutputStream = new FileOutputStream(archive);
        zipOutputStream = new ZipOutputStream(fileOutputStream);
    }

    public void add(File file) throws IOException {

        String filePath = trimRootDir(file.getCanonicalPath());

        // Example: rootDir "/srv" and path "/srv/conf/a.xml" leave "/conf/a.xml", which becomes
        // "conf/a.xml" here.
        if (filePath.startsWith(File.separator)) {
            filePath = filePath.substring(File.separator.length());
        }

        FileInputStream in = new FileInputStream(file);

        write(filePath, in);
    }

    public void write(String name, InputStream stream) throws IOException {
        name = addBaseDir(name);
        ZipEntry zipEntry = new ZipEntry(name);
        try {
            zipOutputStream.putNextEntry(zipEntry);

            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream, so the loop copies until the source is drained.
            while((len = stream.read(buffer)) > 0) {
                zipOutputStream.write(buffer, 0, len);
            }
        } finally {
            stream.close();
        }
        // Reached only when the copy succeeded; the finally block has already closed the source
        // stream either way.
        zipOutputStream.closeEntry();
    }


    public void close() throws IOException {
        // finishes the archive and releases the underlying file
        zipOutputStream.close();
    }


    public String getRootDir() {
        return rootDir;
    }


    public void setArchiveBaseDir(String archiveBaseDir) {
        this.archiveBaseDir = archiveBaseDir;
    }


    public void setRootDir(String rootDir) {
        this.rootDir = rootDir;
    }


    private String trimRootDir(String path) {
        // An empty rootDir matches every path, so nothing is cut.
        if (!path.startsWith(rootDir)) {
            // path does not start with rootDir
            return path;
        }

        // trim rootDir & return
        return path.substring(rootDir.length());
    }

    private String addBaseDir(String name) {
        // Entry names always use "/", and without a base directory none is put before the name.
        name = name.replace(File.separatorChar, '/');
        // Example: base "conf" and name "a/b.txt" give "conf/a/b.txt", while a name "/x" gives
        // "conf/x".
        if (archiveBaseDir.isEmpty() || name.startsWith("/")) {
            return String.format("%s%s", archiveBaseDir, name);
        } else {
            return String.format("%s/%s", archiveBaseDir, name);
        }

    }

}
