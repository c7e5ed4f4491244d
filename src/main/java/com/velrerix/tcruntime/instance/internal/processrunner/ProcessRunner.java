package com.velrerix.tcruntime.instance.internal.processrunner;

import java.io.IOException;

/**
 * Runs an external program to its end.
 */
public interface ProcessRunner {

	/**
	 * @return the program's exit status
	 */
	int run(String[] command) throws IOException, InterruptedException;
}
