/*
 * Keeps each line handed to write in arrival order, and hands them out as a copy.
 */
package com.velrerix.tcruntime.instance.internal.processrunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the lines a program writes.
 */
public class LineCollectingOutputWriter {

	private final List<String> lines = new ArrayList<String>();

	/**
	 * Synchronized because StandardProcessRunner may feed one writer from its stdout and stderr
	 * threads at once.
	 */
	public synchronized void write(String line) {
		lines.add(line);
	}

	public synchronized List<String> getLines() {
		return new ArrayList<String>(lines);
	}
}
