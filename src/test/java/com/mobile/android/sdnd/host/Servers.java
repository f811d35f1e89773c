/*
 * Starts stubs/servers/run.py, with its output in target/stubs.log, when nothing accepts a
 * connection on localhost port 443, then waits for that port.
 */
package com.mobile.android.sdnd.host;

import java.io.File;
import java.net.Socket;

/** Starts the server stand-ins of stubs/servers when they aren't running yet. */
public final class Servers {
	private Servers() {
	}

	public static synchronized void ensure() throws Exception {
		if (listening()) {
			return;
		}
		new File("target").mkdirs();
		new ProcessBuilder("python3", "stubs/servers/run.py").redirectErrorStream(true)
				.redirectOutput(new File("target/stubs.log")).start();
		// Gives up silently after 100 polls spaced 100 ms apart, about ten seconds, and does not
		// throw if nothing listens by then.
		for (int i = 0; i < 100 && !listening(); i++) {
			Thread.sleep(100);
		}
	}

	private static boolean listening() {
		try (Socket socket = new Socket("localhost", 443)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
