package com.velrerix.tcruntime.instance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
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

	/**
	 * Runs TcServer and asserts its exit status, showing its output when the status differs.
	 */
	public static TcServerTestSupport run(int status, String... args) {
		TcServerTestSupport tcServer = new TcServerTestSupport();
		assertEquals(status, tcServer.run(args), tcServer.out() + tcServer.error());
		return tcServer;
	}

	/**
	 * Runs create into the instances directory, with this JVM as the instance's Java home.
	 */
	public static TcServerTestSupport create(int status, File instances, String... args) {
		String[] all = new String[args.length + 5];
		all[0] = "create";
		all[1] = "-i";
		all[2] = instances.getPath();
		all[3] = "--java-home";
		all[4] = System.getProperty("java.home");
		System.arraycopy(args, 0, all, 5, args.length);
		return run(status, all);
	}

	public static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}
}
