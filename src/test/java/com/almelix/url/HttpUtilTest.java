/*
 * Runs a local JDK HttpServer and checks that HttpUtil's get overloads reach it; the server
 * records each request as its method, query and body. Every reply is the JSON object with Status
 * "true". A Reply handler receives that reply once loopj's callback runs on the main looper, which
 * Reply.await pumps. The second test shows that params holding a file turn the call into a
 * multipart POST.
 */
package com.almelix.url;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

	private HttpServer server;
	/** "METHOD query body" of each request the server got */
	private final List<String> requests = new CopyOnWriteArrayList<String>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which url() reads back; a backlog of 0 takes
		// the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api", exchange -> {
			// GET requests carry no body, so their recorded line ends with the space that comes
			// before an empty string.
			String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " " + body);
			byte[] reply = "{\"Status\":\"true\"}".getBytes(UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		// A delay of 0 stops the server at once, without waiting for exchanges still in progress.
		server.stop(0);
	}

	private String url(String query) {
		// The path sits under the /api context, so the handler above serves it; the query is
		// appended unchanged.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/User.ashx?" + query;
	}

	@Test
	public void bothFormsReachTheServer() throws Exception {
		Reply plain = new Reply();
		HttpUtil.get(url("model=login&name=13800000000"), RuntimeEnvironment.getApplication(), null, plain);
		assertEquals("true", plain.await().getString("Status"));

		RequestParams params = new RequestParams();
		params.put("psd", "123456");
		Reply withParams = new Reply();
		// The params are joined to the query already in the URL, so the server sees
		// model=login&psd=123456.
		HttpUtil.get(url("model=login"), params, withParams);
		assertEquals("true", withParams.await().getString("Status"));

		assertEquals(Arrays.asList("GET model=login&name=13800000000 ", "GET model=login&psd=123456 "), requests);
	}

	@Test
	public void filesInTheParamsAreUploaded() throws Exception {
		File photo = File.createTempFile("free_phone", ".jpg");
		Files.write(photo.toPath(), "PHOTO-BYTES".getBytes(UTF_8));
		RequestParams params = new RequestParams();
		params.put("content", "头痛");
		// A File among the params makes the same get call go out as a multipart POST, as the
		// asserts below show.
		params.put("img", photo);
		Reply reply = new Reply();
		HttpUtil.get(url("model=tuwen&Uid=7"), params, reply);
		assertEquals("true", reply.await().getString("Status"));

		String request = requests.get(0);
		assertTrue(request, request.startsWith("POST model=tuwen&Uid=7 "));
		assertTrue(request, request.contains("name=\"img\"") && request.contains("PHOTO-BYTES"));
		assertTrue(request, request.contains("name=\"content\""));
	}

	/** Keeps the reply; loopj posts it to the main looper, which await() runs. */
	private static class Reply extends JsonHttpResponseHandler {
		JSONObject json;
		boolean failed;

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			json = response;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			failed = true;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			failed = true;
		}

		/**
		 * Polls for up to 10 seconds. Each pass runs the main looper's queued messages, where
		 * loopj's callbacks land, then sleeps 10 ms. It returns null on failure or timeout, so the
		 * test's getString call then throws NullPointerException.
		 */
		JSONObject await() throws InterruptedException {
			long end = System.currentTimeMillis() + 10000;
			while (json == null && !failed && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			return json;
		}
	}
}
