package com.velrerix.tcruntime.instance.internal.util;

import java.io.File;

/**
 * On Unix the shell scripts of an instance are made executable; Windows needs no change.
 */
public final class StandardFilePermissionsChangerFactory {

	public FilePermissionsChanger create() {
		return new FilePermissionsChanger() {

			@Override
			public void setPermissions(File instanceDirectory) {
				if (OsFamily.current() == OsFamily.UNIX) {
					new FileSystemScanner(instanceDirectory).scanFileSystem(new FileHandler() {

						@Override
						public void handleFile(File file) {
							if (file.isFile() && file.getName().endsWith(".sh")) {
								file.setExecutable(true);
							}
						}
					});
				}
			}
		};
	}
}
