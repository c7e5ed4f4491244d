/*
 * Holds the instance name and instance directory of an info request, both kept by
 * AbstractControlCommandContext; info adds no fields of its own.
 */
package com.velrerix.tcruntime.instance.internal.info;

import com.velrerix.tcruntime.instance.internal.AbstractControlCommandContext;

import java.io.File;

public class InfoContext extends AbstractControlCommandContext {

	InfoContext(String instanceName, File instanceDirectory) {
		super(instanceName, instanceDirectory);
	}
}
