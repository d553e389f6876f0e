/*
 * Starts the user-centre process in its own JVM and blocks until all three of its ports accept
 * connections. When all three already listen, whether from an earlier call or another process,
 * nothing is started. The child uses this JVM's java binary and class path, writes its output to a
 * log under target, and is destroyed by a shutdown hook.
 */
package com.norvevo.support;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the user-centre stand-in (stubs/) in its own JVM for the tests, unless it already runs.
 */
public final class Stubs {

	private static Process userCentre;

	private Stubs() {
	}

	public static synchronized void userCentre() throws Exception {
		if (listening(2818) && listening(8081) && listening(2819)) {
			return;
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				"com.norvevo.stubs.UserCentreStub");
		pb.redirectErrorStream(true).redirectOutput(new File("target/user-centre-stub.log"));
		userCentre = pb.start();
		Runtime.getRuntime().addShutdownHook(new Thread(userCentre::destroy));
		long end = System.currentTimeMillis() + 60000;
		while (!(listening(2818) && listening(8081) && listening(2819))) {
			// Polls every 200 ms for up to 60 s, and gives up early if the child process has
			// exited.
			if (System.currentTimeMillis() > end || !userCentre.isAlive()) {
				throw new IllegalStateException("user-centre stand-in did not start, see target/user-centre-stub.log");
			}
			Thread.sleep(200);
		}
	}

	public static boolean listening(int port) {
		try (Socket socket = new Socket()) {
			// Uses a 200 ms connect timeout; a refusal, timeout or any other exception counts as
			// not listening.
			socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
