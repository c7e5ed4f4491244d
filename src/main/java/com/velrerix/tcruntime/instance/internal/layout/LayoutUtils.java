/*
 * Stores an instance's layout as a small text file. createLayoutIdentifier writes the layout's
 * lowercase name, and getLayout reads it back through Layout.parse. Every problem on reading falls
 * back to SEPARATE.
 */
package com.velrerix.tcruntime.instance.internal.layout;

import com.velrerix.tcruntime.instance.internal.util.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Reads and writes the .layout file in an instance's root directory. An instance without it has
 * the separate layout.
 */
public final class LayoutUtils {

	private static final String LAYOUT_FILE_NAME = ".layout";

	private LayoutUtils() {
	}

	public static boolean hasLayoutIdentifier(File instanceRoot) {
		// Uses isFile, so a directory named .layout counts as no identifier.
		return new File(instanceRoot, LAYOUT_FILE_NAME).isFile();
	}

	public static Layout getLayout(File instanceRoot) {
		if (!hasLayoutIdentifier(instanceRoot)) {
			return Layout.SEPARATE;
		}
		try {
			// Layout.parse trims and upper-cases the text, so " Combined\n" still reads as
			// COMBINED.
			return Layout.parse(FileUtils.readFile(new File(instanceRoot, LAYOUT_FILE_NAME)));
		} catch (IOException | IllegalArgumentException e) {
			return Layout.SEPARATE;
		}
	}

	public static void createLayoutIdentifier(File instanceRoot, Layout layout) throws IOException {
		// Writes the lowercase name from Layout.toString, for example "combined", which is the
		// form getLayout parses back.
		FileUtils.writeFile(layout.toString(), new File(instanceRoot, LAYOUT_FILE_NAME), false);
	}
}
