/*
 * Computes where a new instance lives: the context's instances directory, or the default one,
 * joined with the instance name.
 */
package com.velrerix.tcruntime.instance.internal.create;

import com.velrerix.tcruntime.instance.internal.util.DirectoryUtils;

import java.io.File;

final class CreateUtils {

	private CreateUtils() {
	}

	static File getDirectoryForInstance(AbstractCreateContext context) {
		return new File(context.hasInstancesDirectory() ? context.getInstancesDirectory()
				: DirectoryUtils.getDefaultInstanceDirectory(), context.getInstanceName());
	}

}
