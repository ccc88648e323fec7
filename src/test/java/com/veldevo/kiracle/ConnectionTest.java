/*
 * Exercises ConnectionManager and HttpConnection against an in-process HTTP server on a free local
 * port. The server's contexts give a normal answer, an error status, a truncated body and the
 * request method. Requests run in the background while the test thread calls update, as the frame
 * loop does, and update delivers each outcome to the listener given with the request. The
 * listeners append one line per callback to a shared list, so the tests compare that list with the
 * expected outcomes, sorted where the order of completion varies.
 */
package com.veldevo.kiracle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
	private HttpServer server;
	private String base;
	/**
	 * Synchronized so that callbacks may add to it from any thread while pump reads its size.
	 */
	private final List<String> results = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, so base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/echo", exchange -> {
			byte[] body = ("got:" + new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.createContext("/late", exchange -> {
			// A gateway timeout status with no body (length -1), which the manager reports as a
			// timeout, -300.
			exchange.sendResponseHeaders(504, -1);
			exchange.close();
		});
		server.createContext("/method", exchange -> {
			byte[] body = exchange.getRequestMethod().getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.createContext("/short", exchange -> {
			// Promises 100 bytes but sends only 3 and closes, so the client reads a truncated
			// body; this fails with -400, like a missing page.
			exchange.sendResponseHeaders(200, 100);
			exchange.getResponseBody().write("cut".getBytes("UTF-8"));
			exchange.getResponseBody().flush();
			exchange.close();
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
		// Reinitialized for each test with the current application, since the manager is a
		// singleton reached through get().
		ConnectionManager.get().initialize(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private ConnectionResponseListener listener(final String name) {
		return new ConnectionResponseListener() {
			public void onComplete(byte[] data) {
				results.add(name + " " + new String(data));
			}

			public void onFailed(int error, String message) {
				results.add(name + " " + error + " " + message);
			}
		};
	}

	/** Pumps the manager as the frame loop does until n results came, then a little longer. */
	private void pump(int n) throws InterruptedException {
		// Waits through up to 500 sleeps of 10 ms, about five seconds. The five extra updates
		// afterwards would bring any duplicate or late callback into results, where the equality
		// checks would catch it.
		for (int i = 0; i < 500 && results.size() < n; i++) {
			Thread.sleep(10);
			ConnectionManager.get().update();
		}
		for (int i = 0; i < 5; i++) ConnectionManager.get().update();
	}

	@Test
	public void eachAnswerReachesItsOwnListenerOnce() throws Exception {
		ConnectionManager.get().sendData(base + "/echo", "a", listener("a"));
		// No context is registered for /missing, so the server answers 404, which is reported as
		// -400 unknown error.
		ConnectionManager.get().sendData(base + "/missing", "b", listener("b"));
		ConnectionManager.get().sendData(base + "/late", "c", listener("c"));
		ConnectionManager.get().sendData(base + "/short", "e", listener("e"));
		pump(4);
		// Sorted because the four requests finish in no fixed order.
		Collections.sort(results);
		assertEquals(Arrays.asList("a got:a", "b -400 unknown error", "c -300 connection timed out",
				"e -400 unknown error"), results);

		// every id is free again; the next request gets its own answer only
		results.clear();
		// Only d's line may appear, so none of the earlier requests may answer again through a
		// reused id.
		ConnectionManager.get().sendData(base + "/echo", "d", listener("d"));
		pump(1);
		assertEquals(Arrays.asList("d got:d"), results);
	}

	@Test
	public void aGetRequestIsSentAsGet() throws Exception {
		HttpConnection http = new HttpConnection();
		// Id 7 is handed back in the callback, so the result line shows both the id and the method
		// the server saw.
		http.execute(base + "/method", "", 7, HttpConnection.ConnectionProtocol.GET, new OnConnectionFinishedListener() {
			public void onSucceeded(int id, byte[] data) {
				results.add(id + " " + new String(data));
			}

			public void onFailed(int id) {
				results.add(id + " failed");
			}

			public void onTimeOut(int id) {
				results.add(id + " timed out");
			}
		});
		for (int i = 0; i < 500 && results.isEmpty(); i++) {
			Thread.sleep(10);
			http.update();
		}
		assertEquals(Arrays.asList("7 GET"), results);
	}

	@Test
	public void badAddressesAndRefusedConnectionsFail() throws Exception {
		// An empty URL, an unparsable URL and then a port with no server all fail with the same
		// -400.
		ConnectionManager.get().sendData("", "", listener("empty"));
		ConnectionManager.get().sendData("no url", "", listener("malformed"));
		server.stop(0);
		ConnectionManager.get().sendData(base + "/echo", "", listener("refused"));
		pump(3);
		Collections.sort(results);
		assertEquals(Arrays.asList("empty -400 unknown error", "malformed -400 unknown error",
				"refused -400 unknown error"), results);
	}

	@Test
	public void anOfflineOrUnconnectedDeviceFailsAtOnce() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, sendData fails at once before any thread runs, so no pump is
		// needed and the results keep the call order.
		shadowOf(cm).setActiveNetworkInfo(null);
		ConnectionManager.get().sendData(base + "/echo", "", listener("offline"));
		// A network that exists but is disconnected gives a different -600 message from having no
		// network at all.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		ConnectionManager.get().sendData(base + "/echo", "", listener("unconnected"));
		assertEquals(Arrays.asList("offline -600 device is offline",
				"unconnected -600 unable to establish network connection"), results);
	}
}
