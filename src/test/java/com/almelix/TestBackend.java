package com.almelix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.almelix.bean.User;
import com.almelix.tools.GsonUtils;
import com.almelix.url.AllStaticMessage;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/**
 * The backend stand-in for the tests: started once on the port that the URL_GBase setting names
 * (the pom reserves a free one), a wait that runs the main looper while the app's requests
 * answer, and the seeded user's login for jobs that need one.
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

	/** Logs the seeded user in as LoginActivity does: the server's user record in mUser. */
	public static void login() {
		server();
		try (InputStream in = new URL(AllStaticMessage.URL_login + "13800138000&password=123456").openStream()) {
			JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			AllStaticMessage.mUser = GsonUtils.getModelfromJson(reply.getJSONArray("Results").getJSONObject(0).toString(), User.class);
			AllStaticMessage.loginFlag = true;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Back to the logged-out state that the app starts in. */
	public static void logout() {
		AllStaticMessage.mUser = new User();
		AllStaticMessage.loginFlag = false;
	}
}
