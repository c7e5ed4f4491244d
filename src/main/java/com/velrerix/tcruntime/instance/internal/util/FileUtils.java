/*
 * Reads and writes UTF-8 text files, deletes and copies files and directory trees, and creates
 * temporary directories. Each writer and copier first creates the missing parent directories of
 * its target, then opens streams that the finally blocks pass to IoUtils.closeQuietly.
 * recursiveCopy walks the source tree through doRecursiveCopy, which maps each entry into the
 * target tree with getTarget and getRelativePath and copies files one at a time with copy.
 */
package com.velrerix.tcruntime.instance.internal.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
	public static String readFile(File file) throws IOException {
		BufferedReader reader = null;

		try {
			// readLine drops the line terminators, and println puts the platform separator back
			// between lines but not after the last one: "a\r\nb\n" becomes "a", separator, "b". An
			// empty file gives "".
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
			StringWriter resultWriter = new StringWriter();
			PrintWriter writer = new PrintWriter(resultWriter);
			String line = reader.readLine();
			while (line != null) {
				writer.print(line);
				line = reader.readLine();
				if (line != null) {
					writer.println();
				}
			}

			return resultWriter.toString();
		} finally {
			IoUtils.closeQuietly(reader);
		}
	}

	public static List<String> readFileAsList(File file) throws IOException {
		BufferedReader reader = null;
		List<String> filePerLine = new ArrayList<String>();
		try {
			// Each element is one line without its terminator, and an empty file gives an empty
			// list.
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
			String line = reader.readLine();
			while (line != null) {
				filePerLine.add(line);
				line = reader.readLine();
			}
		} finally {
			IoUtils.closeQuietly(reader);
		}
		return filePerLine;
	}

	public static void writeListToFile(List<String> fileContents, File file, boolean append) throws IOException {
		Writer writer = null;

		// Ensure the target directory exists
		File parentDir = file.getAbsoluteFile().getParentFile();
		// The parent is taken from the absolute file, so a bare name such as "out.txt" resolves to
		// the working directory instead of a null parent.
		if (!parentDir.exists() && !parentDir.mkdirs()) {
			throw new IOException("Failed to create directory '" + parentDir.getAbsolutePath() + "'");
		}

		try {
			writer = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8));
			for (String line : fileContents) {
				// %n adds the platform line separator after every line, including the last, so a
				// two-element list writes two terminated lines. When append is true they follow
				// whatever the file already holds.
				writer.append(String.format("%s%n", line));
			}
			writer.flush();
		} finally {
			IoUtils.closeQuietly(writer);
		}
	}

	public static void writeFile(String fileContents, File file, boolean append) throws IOException {
		Writer writer = null;

		// Ensure the target directory exists
		File parentDir = file.getAbsoluteFile().getParentFile();
		if (!parentDir.exists() && !parentDir.mkdirs()) {
			throw new IOException("Failed to create directory '" + parentDir.getAbsolutePath() + "'");
		}

		try {
			writer = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8));
			// The string is written exactly as given, with no line separator added.
			writer.append(fileContents);
			writer.flush();
		} finally {
			IoUtils.closeQuietly(writer);
		}
	}

	/**
	 * Recursively deletes {@code file}.
	 *
	 * @param file
	 *            a handle to the file to delete.
	 * @throws IOException
	 *             if the file exists but was not successfully deleted.
	 */
	public static void deepDelete(File file) throws IOException {
		// Clean up any children if the file is a directory

		if (file.isDirectory()) {
			// Children are deleted first because File.delete fails on a non-empty directory.
			// listFiles returns null on an I/O error, and the delete below then fails and throws.
			File[] filesInDir = file.listFiles();
			if (filesInDir != null) {
				for (File fileInDir : filesInDir) {
					deepDelete(fileInDir);
				}
			}
		}

		// A path that does not exist is skipped without error, so deleting the same path twice is
		// allowed.
		if (file.exists() && !file.delete()) {
			throw new IOException("Failed to delete file '" + file.getAbsolutePath() + "'");
		}
	}

	public static void copy(File source, File target) throws IOException {
		// Ensure the target directory exists
		File parentDir = target.getAbsoluteFile().getParentFile();
		if (!parentDir.exists() && !parentDir.mkdirs()) {
			throw new IOException("Failed to create directory '" + parentDir.getAbsolutePath() + "'");
		}

		FileInputStream input = null;
		FileOutputStream output = null;

		try {
			input = new FileInputStream(source);
			// An existing target is truncated. sync forces the written bytes to the storage device
			// before the streams are closed.
			output = new FileOutputStream(target);
			IoUtils.copy(input, output);
			output.getFD().sync();
		} finally {
			IoUtils.closeQuietly(input, output);
		}
	}

	/**
	 * Copies the directory {@code root} to {@code target}, including any files
	 * and subdirectories below {@code root} recursively.
	 *
	 * @param root
	 *            the source directory
	 * @param target
	 *            the root for the directory structure copy
	 * @throws IOException
	 *             if any of the following occurs:
	 *             <ul>
	 *             <li>creating target directory structure failed</li>
	 *             <li>copying {@code root} contents to {@code target} failed</li>
	 *             </ul>
	 */
	public static void recursiveCopy(File root, File target) throws IOException {
		// The root is passed as both the source root and the current entry, so relative paths are
		// measured from it.
		doRecursiveCopy(root, root, target);
	}

	private static void doRecursiveCopy(File sourceRoot, File current, File targetRoot) throws IOException {
		if (current.isDirectory()) {
			// The root itself is skipped because getRelativePath(root, root) would cut past the
			// end of the path and throw. The target root is not created here. copy creates it as
			// the parent of the first file, so an empty source tree creates nothing.
			if (!current.equals(sourceRoot)) {
				File target = getTarget(sourceRoot, current, targetRoot);
				if (!target.exists() && !target.mkdirs()) {
					throw new IOException("Failed to create directory '" + target.getAbsolutePath() + "'");
				}
			}

			File[] filesInCurrent = current.listFiles();
			if (filesInCurrent != null) {
				for (File file : filesInCurrent) {
					doRecursiveCopy(sourceRoot, file, targetRoot);
				}
			}
		} else if (current.exists()) {
			File target = getTarget(sourceRoot, current, targetRoot);
			copy(current, target);
		}
	}

	private static File getTarget(File sourceRoot, File current, File targetRoot) {
		String relativePath = getRelativePath(sourceRoot, current);
		return new File(targetRoot, relativePath);
	}

	/**
	 * The file must lie under root. Root "/a/b" and file "/a/b/c/d.txt" give "c/d.txt", and on
	 * Windows "C:\a" and "C:\a\b\c" give "b/c".
	 */
	public static String getRelativePath(File root, File file) {
		String rootPath = root.getAbsolutePath();
		String filePath = file.getAbsolutePath();

		// The +1 removes the forward/back slash of the directory separator
		String relativePath = filePath.substring(rootPath.length() + 1);

		// Replace all back slashes to forward slashes
		return relativePath.replace('\\', '/');
	}

	public static File createTemporaryLocation() throws IOException {
		// createTempFile reserves a unique name by creating an empty file. That file is deleted
		// and recreated as a directory at the same path, and the suffix is the digits of nanoTime.
		File temporaryLocation = File.createTempFile("instance-migration", Long.toString(System.nanoTime()));

		if (!temporaryLocation.delete()) {
			throw new IOException(
					String.format("Failed to delete '%s' when creating temporary directory", temporaryLocation));
		}

		if (!temporaryLocation.mkdirs()) {
			throw new IOException(String.format("Failed to create directory '%s'", temporaryLocation));
		}

		return temporaryLocation;
	}

	public static String getFileExtension(String filename) {
		int dotIndex = filename.lastIndexOf(".");
		if (dotIndex < 0) {
			return null;
		}
		// The extension keeps its dot: "x.tar.gz" gives ".gz", and a name without a dot gives
		// null.
		String extension = filename.substring(dotIndex);
		if (!extension.isEmpty()) {
			return extension;
		}
		return null;
	}
}
