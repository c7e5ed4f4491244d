package com.velrerix.tcruntime.instance;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

/**
 * Runs TcServer in this JVM, capturing its streams; exit() stops control flow with an exception
 * that carries the status.
 */
public class TcServerTestSupport {

	public static final class Exit extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public final int status;

		Exit(int status) {
			this.status = status;
		}
	}

	public final ByteArrayOutputStream out = new ByteArrayOutputStream();
	public final ByteArrayOutputStream error = new ByteArrayOutputStream();
	public final PrintStream originalOut = System.out;

	/**
	 * Runs TcServer with the registered commands and returns its exit status. System.out is
	 * captured too, since the commands' factories print to it.
	 */
	public int run(String... args) {
		return run(new TcServer().commands, args);
	}

	public int run(Map<String, com.velrerix.tcruntime.instance.internal.CommandFactory> commands, String... args) {
		PrintStream outStream = new PrintStream(out, true);
		TcServer server = new TcServer(commands, outStream, new PrintStream(error, true)) {
			@Override
			protected void exit(int code) {
				throw new Exit(code);
			}
		};
		System.setOut(outStream);
		try {
			server.run(args);
			throw new IllegalStateException("TcServer returned without exiting");
		} catch (Exit exit) {
			return exit.status;
		} finally {
			System.setOut(originalOut);
		}
	}

	public String out() {
		return out.toString();
	}

	public String error() {
		return error.toString();
	}
}
