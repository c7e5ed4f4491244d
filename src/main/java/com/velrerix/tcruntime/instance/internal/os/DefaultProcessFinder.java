package com.velrerix.tcruntime.instance.internal.os;

import com.velrerix.tcruntime.instance.internal.processrunner.LineCollectingOutputWriter;
import com.velrerix.tcruntime.instance.internal.processrunner.StandardProcessRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Finds processes through /proc where the system has it, else through ps.
 */
public class DefaultProcessFinder {

	private static final File PROC = new File("/proc");

	/**
	 * @return true when the process exists and one of its command line arguments, or of a process
	 *         that it started, is requiredArg
	 */
	public boolean isProcessRunning(int pid, String requiredArg) throws ProcessFinderException {
		if (PROC.isDirectory()) {
			File commandLine = new File(new File(PROC, String.valueOf(pid)), "cmdline");
			if (!commandLine.exists()) {
				return false;
			}
			try {
				return carries(commandLine, requiredArg) || isChildRunning(pid, requiredArg);
			} catch (AccessDeniedException e) {
				throw new ProcessFinderPermissionDeniedException(String.format("Permission denied reading process %d", pid));
			} catch (IOException e) {
				// the process ended while it was read
				return false;
			}
		}
		// the process itself, then the processes that it started
		for (String selection : new String[] { "-p", "--ppid" }) {
			LineCollectingOutputWriter output = new LineCollectingOutputWriter();
			try {
				new StandardProcessRunner(output, null).run(new String[] { "ps", "-o", "args=", selection, String.valueOf(pid) });
			} catch (IOException e) {
				throw new ProcessFinderException(String.format("Unable to list process %d: %s", pid, e.getMessage()));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new ProcessFinderException(String.format("Interrupted while listing process %d", pid));
			}
			for (String line : output.getLines()) {
				if (Arrays.asList(line.split(" ")).contains(requiredArg)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean carries(File commandLine, String requiredArg) throws IOException {
		String arguments = new String(Files.readAllBytes(commandLine.toPath()), "UTF-8");
		return Arrays.asList(arguments.split("\0")).contains(requiredArg);
	}

	private static boolean isChildRunning(int pid, String requiredArg) {
		for (String child : PROC.list((directory, name) -> name.matches("\\d+"))) {
			try {
				// the parent PID is the second field after the command name in parentheses
				String stat = new String(Files.readAllBytes(new File(new File(PROC, child), "stat").toPath()), "UTF-8");
				if (stat.substring(stat.lastIndexOf(')') + 2).split(" ")[1].equals(String.valueOf(pid))
						&& carries(new File(new File(PROC, child), "cmdline"), requiredArg)) {
					return true;
				}
			} catch (IOException e) {
				// the process ended while it was read
			}
		}
		return false;
	}
}
