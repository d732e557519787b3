package com.almelix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/**
 * The backend stand-in for the tests: started once on the port that the URL_GBase setting names
 * (the pom reserves a free one), and a wait that runs the main looper while the app's requests
 * answer.
 */
public final class TestBackend {

	private static BackendServer server;

	private TestBackend() {
	}

	public static synchronized BackendServer server() {
		if (server == null) {
			try {
				server = BackendServer.start(URI.create(System.getProperty("URL_GBase")).getPort());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
