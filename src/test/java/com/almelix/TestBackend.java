/*
 * Static helpers the Robolectric tests share, around one BackendServer per JVM. Tests call
 * server() first and use waitFor to let the app's asynchronous callbacks run on the main looper.
 * They set or clear the static login state in AllStaticMessage and call quiesce from @After, so
 * background work finishes inside the test that started it.
 */
package com.almelix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.almelix.bean.User;
import com.almelix.tools.GsonUtils;
import com.almelix.url.AllStaticMessage;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/**
 * The backend stand-in for the tests: started once on the port that the URL_GBase setting names
 * (the pom reserves a free one), a wait that runs the main looper while the app's requests
 * answer, the seeded user's login for jobs that need one, and the wait after each test for what it
 * left running.
 */
public final class TestBackend {

	private static BackendServer server;

	private TestBackend() {
	}

	public static synchronized BackendServer server() {
		if (server == null) {
			try {
				// The port comes from the URL_GBase system property, so the app's base URL and the
				// server agree. A failed start becomes an unchecked exception that fails the test.
				server = BackendServer.start(URI.create(System.getProperty("URL_GBase")).getPort());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	/**
	 * For each test's @After: waits until no request of the app is on its way and no image is
	 * loading, and runs what they call back. loopj's and the image loader's threads outlive a test;
	 * what they post later would run in the next test, or in Robolectric's set-up of it, on this
	 * test's screens. Quiet means five quiet checks in a row, 20 ms apart: a thread that has just
	 * been handed a request or an image shows none of it yet.
	 */
	public static void quiesce() {
		// A one-element array serves as the counter, because the lambda may change it.
		int[] quiet = { 0 };
		// Any sign of work resets the count to zero; otherwise it grows. waitFor returns at
		// exactly 5 quiet checks, and throws if that never happens within ten seconds.
		waitFor(() -> (working() || !shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] = 0 : ++quiet[0]) == 5);
	}

	/** Whether a thread of loopj or of the image loader is at work (and not waiting for a task). */
	private static boolean working() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				String c = frame.getClassName();
				// && binds tighter than ||: every loopj frame counts, but image-loader frames
				// count only outside its deque classes, where idle workers wait for tasks.
				if (c.startsWith("com.loopj.") || c.startsWith("com.nostra13.") && !c.contains(".deque.")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idle() runs every task already posted to the main looper, where the app's response
			// and image callbacks land, before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				// The sleep gives background threads time to post more work.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Destroys a screen without finishing it, as a rotation does, and checks that each thread that
	 * was started since {@code before} to run {@code task} ends once woken from its sleep.
	 */
	public static void assertThreadEndsOnDestroy(ActivityController<?> screen, Set<Thread> before, Class<? extends Runnable> task) throws InterruptedException {
		List<Thread> started = new ArrayList<>();
		waitFor(() -> {
			for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
				for (StackTraceElement frame : t.getValue()) {
					// A thread qualifies when its stack has a frame of exactly the task class and
					// it was not in before; started grows across retries without duplicates.
					if (frame.getClassName().equals(task.getName()) && !before.contains(t.getKey()) && !started.contains(t.getKey())) {
						started.add(t.getKey());
					}
				}
			}
			return !started.isEmpty();
		});
		screen.pause().stop().destroy();
		for (Thread t : started) {
			// interrupt wakes a thread sleeping in the task, and the join allows it two seconds
			// before the assertion fails.
			t.interrupt();
			t.join(2000);
			if (t.isAlive()) {
				throw new AssertionError(task.getName() + " still runs after its screen was destroyed");
			}
		}
	}

	/** Logs the seeded user in as LoginActivity does: the server's user record in mUser. */
	public static void login() {
		server();
		// The query is formed by appending the seeded phone and password to URL_login, and the
		// reply's Results[0] is parsed into the User model.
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
