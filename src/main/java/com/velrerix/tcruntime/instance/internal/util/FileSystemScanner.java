package com.velrerix.tcruntime.instance.internal.util;

import java.io.File;

/**
 * Walks the tree below a root, handing each directory and file to a {@link FileHandler}, parents
 * before their contents. The root itself is not handed over.
 */
public final class FileSystemScanner {

	private final File root;

	public FileSystemScanner(File root) {
		this.root = root;
	}

	public void scanFileSystem(FileHandler handler) {
		scan(root, handler);
	}

	private void scan(File directory, FileHandler handler) {
		File[] children = directory.listFiles();
		if (children != null) {
			for (File child : children) {
				handler.handleFile(child);
				if (child.isDirectory()) {
					scan(child, handler);
				}
			}
		}
	}
}
