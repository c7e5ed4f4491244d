/*
 * Extracts a zip archive into a target directory in two passes over its entries. The first pass
 * collects distinct directory names, optionally with the first path level stripped, to decide
 * whether the archive has one top-level directory. The second pass creates directories and writes
 * files. Every output path is checked against the target directory. Existing directories are
 * deleted, refused or confirmed by a prompt, depending on the overwrite flags. The zip file is
 * closed at the end of unzip, so a second unzip on the same instance cannot enumerate its entries.
 */
package com.velrerix.tcruntime.instance.internal.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Unzip {

	private static final String SCRIPT_EXTENSION = ".sh";

	ZipFile zipFile;

	Enumeration<? extends ZipEntry> entries;

	/**
	 * Set by unzip to the one distinct directory name when exactly one was found, otherwise to the
	 * zip file's path.
	 */
	String dirName;
	private boolean overwrite;
	/**
	 * Consulted only when overwrite is false; true refuses existing directories instead of
	 * prompting.
	 */
	private boolean noOverwrite;
	/**
	 * Source of the y/N answer read by promptToOverwrite.
	 */
	private InputStream inputStream = System.in;
	/**
	 * Left null by the one-argument constructor, so setPrintStream is needed before any prompt can
	 * be printed.
	 */
	private IndentingPrintStream printStream;

	/**
	 * Create an object to push out the file contents
	 * 
	 * @param zipFilename
	 *            file to push out.
	 */
	public Unzip(String zipFilename) throws IOException {
		zipFile = new ZipFile(zipFilename);
	}

	public Unzip(String zipFilename, IndentingPrintStream printStream,
			boolean overwrite) throws IOException {
		zipFile = new ZipFile(zipFilename);

		this.printStream = printStream;
		this.overwrite = overwrite;
	}

	/**
	 * Extracts with the first path level of each entry dropped.
	 */
	public void unzip(File targetDir) throws IOException, DirectoryExistsException {
		unzip(targetDir, true);
	}

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public void setNoOverwrite(boolean noOverwrite) {
        this.noOverwrite = noOverwrite;
    }

	public void setPrintStream(IndentingPrintStream printStream) {
		this.printStream = printStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

    /**
     * copies the contents of the zip file to the target directory
     * 
     * @param targetDir
     *            directory to extract into
     * @param ignoreFirstLevel
     *            whether the first path level of each entry is dropped
     * @throws IOException
     */
    public void unzip(File targetDir, boolean ignoreFirstLevel) throws IOException,
            DirectoryExistsException {
        if (zipFile == null) {
            throw new NullPointerException("Invalid zipFile");
        }

        try {
            List<String> dirNames = new ArrayList<String>();

            entries = zipFile.entries();

            // get first level directories
            int dirCount = 0;
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();

                if (ignoreFirstLevel) {
                    // A name with no "/" is kept whole, as in the second pass. Otherwise the leading "/"
                    // is kept, so only the stripped top level ("") is a prefix of dirName below.
                    int pos = entry.getName().indexOf("/");
                    entryName = entryName.substring(Math.max(pos, 0));
                }

                if (entry.isDirectory() && !dirNames.contains(entryName)) {
                    dirNames.add(entryName);
                    dirCount++;
                }
            }

            // Example: with ignoreFirstLevel, entries app/ and app/bin/ become / and /bin/, a
            // count of 2, so dirName falls back to the zip path; if app/ is the only directory
            // entry, dirName is /.
            if (dirCount == 1) {
                dirName = dirNames.get(0);
            } else {
                dirName = zipFile.getName();
            }

            // A fresh enumeration is needed because the first pass used up the previous one.
            entries = zipFile.entries();

            // when unzipping instanceTemplates
            if (!ignoreFirstLevel && dirCount == 1) {
                File templateDir = new File(targetDir.getCanonicalPath() + File.separator
                        + dirName);
                ensureInside(targetDir, templateDir);
                handleMkDir(templateDir);
            }

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();

                if (ignoreFirstLevel) {
                    // A name without a slash gives indexOf -1 plus 1, so it stays whole;
                    // app/bin/x.sh becomes bin/x.sh.
                    entryName = entryName.substring(entryName.indexOf("/") + 1);
                }

                // A directory entry that is a prefix of dirName, such as the top level made above,
                // is not created again; it falls to the else branch, where the isDirectory check
                // skips any copying.
                if (entry.isDirectory() && !dirName.startsWith(entryName)) {
                    File dir = new File(targetDir.getCanonicalPath() + File.separator
                            + entryName);
                    ensureInside(targetDir, dir);
                    handleMkDir(dir);
                } else {

                    String target = targetDir.getCanonicalPath() + File.separator + entryName;
                    File targetFile = new File(target);
                    ensureInside(targetDir, targetFile);
                    File parentFile = targetFile.getParentFile();

                    // The parent must be writable if it exists or creatable if not; mkdirs covers
                    // files whose directories have no entries of their own.
                    if (parentFile.exists() && !parentFile.canWrite()) {
                        throw new IOException(parentFile.getCanonicalPath()
                                + " is not writable");
                    } else if (!parentFile.exists() && !parentFile.mkdirs()) {
                        throw new IOException("Unable to create directory: " + parentFile);
                    }

                    // Skips paths that resolve to an existing directory, so directory entries that
                    // reach this branch write nothing.
                    if (!targetFile.isDirectory()) {
                        copyInputStream(zipFile.getInputStream(entry), new BufferedOutputStream(
                                new FileOutputStream(target)));
                    }

                    fixFileMode(target);
                }
            }
        } finally {
            // Runs on failure too, so the archive is released even when extraction stops partway.
            zipFile.close();
        }
    }

    /**
     * Compares canonical paths, so dot-dot segments and symbolic links are resolved before the
     * check. Appending the separator stops /tmp/out2 from passing as inside /tmp/out. The target
     * itself is accepted.
     */
    private static void ensureInside(File targetDir, File file) throws IOException {
        String base = targetDir.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target directory: " + file);
        }
    }

    /**
     * When both flags are true, overwrite wins. mkdir creates only the last path level, so the
     * parent must already exist.
     */
    private void handleMkDir(File templateDir) throws DirectoryExistsException,
            IOException {
        if (templateDir.exists()) {
            if (overwrite) {
                FileUtils.deepDelete(templateDir);
            } else if (noOverwrite) {
                throw new DirectoryExistsException("Directory "
                        + templateDir.getCanonicalPath() + " already exists");
            } else {
                if (promptToOverwrite(templateDir)) {
                    FileUtils.deepDelete(templateDir);
                } else {
                    throw new DirectoryExistsException("Directory "
                            + templateDir.getCanonicalPath() + " already exists");
                }
            }
        }

        if (!templateDir.mkdir()) {
            throw new IOException("Unable to create directory "
                    + templateDir.getCanonicalPath());
        }
    }

    /**
     * Reads one line; only y or Y confirms, while end of input or a read error counts as no.
     */
    private boolean promptToOverwrite(File templateDir) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                inputStream, "UTF-8"));

        printStream.print("Directory " + templateDir.getCanonicalPath()
                + " already exists, overwrite? [y/N]");

        try {
            String answer = bufferedReader.readLine();
            return answer != null && answer.toUpperCase().equals("Y");
        } catch (IOException e) {
        }

        return false;
    }

    /**
     * do the actual copying of streams.
     * 
     * @param in
     *            input stream
     * @param out
     *            output stream of target file
     * @throws IOException
     */
    public static final void copyInputStream(InputStream in, OutputStream out)
            throws IOException {
        // Copies in 1 KB chunks until read returns -1, the end of the stream.
        byte[] buffer = new byte[1024];
        int len;

        try {
            while ((len = in.read(buffer)) >= 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            // Closes both streams, also on a failure, so callers must not reuse them.
            in.close();
            out.close();
        }

    }

    /**
     * Protected so subclasses can change it; only names ending in .sh are made executable, for all
     * users rather than just the owner.
     */
    protected void fixFileMode(String target) {

        if (target.endsWith(SCRIPT_EXTENSION)) {
            File file = new File(target);
            file.setExecutable(true, false);
        }

    }
}
