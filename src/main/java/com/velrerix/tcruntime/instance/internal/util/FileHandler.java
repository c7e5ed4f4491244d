package com.velrerix.tcruntime.instance.internal.util;

import java.io.File;

/**
 * Told of each file and directory a {@link FileSystemScanner} finds.
 */
public interface FileHandler {

	void handleFile(File file);
}
