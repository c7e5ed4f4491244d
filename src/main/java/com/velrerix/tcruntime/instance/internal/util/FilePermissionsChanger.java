package com.velrerix.tcruntime.instance.internal.util;

import java.io.File;

public interface FilePermissionsChanger {

	/**
	 * Sets the permissions of the files of an instance.
	 */
	void setPermissions(File instanceDirectory);
}
