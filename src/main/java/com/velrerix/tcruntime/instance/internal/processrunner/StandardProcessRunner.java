package com.velrerix.tcruntime.instance.internal.processrunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Runs a program, hands the lines of its standard output and error to the given writers (either
 * may be null, and both may be one writer) and waits for it to end.
 */
public class StandardProcessRunner implements ProcessRunner {

	private final LineCollectingOutputWriter standardOutWriter;

	private final LineCollectingOutputWriter standardErrorWriter;

	public StandardProcessRunner() {
		this(null, null);
	}

	public StandardProcessRunner(LineCollectingOutputWriter standardOutWriter, LineCollectingOutputWriter standardErrorWriter) {
		this.standardOutWriter = standardOutWriter;
		this.standardErrorWriter = standardErrorWriter;
	}

	public int run(String[] command) throws IOException, InterruptedException {
		Process process = new ProcessBuilder(command).start();
		process.getOutputStream().close();
		Thread standardOut = pump(process.getInputStream(), standardOutWriter);
		Thread standardError = pump(process.getErrorStream(), standardErrorWriter);
		int status = process.waitFor();
		standardOut.join();
		standardError.join();
		return status;
	}

	private static Thread pump(final InputStream stream, final LineCollectingOutputWriter writer) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
					String line;
					while ((line = reader.readLine()) != null) {
						if (writer != null) {
							writer.write(line);
						}
					}
				} catch (IOException e) {
					// the program closed its stream
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
		return thread;
	}
}
