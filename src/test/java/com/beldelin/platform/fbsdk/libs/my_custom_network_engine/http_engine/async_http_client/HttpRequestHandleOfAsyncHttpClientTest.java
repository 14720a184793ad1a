/*
 * Tests a request handle against a local HTTP server whose /slow path holds its reply until the
 * release latch opens, so a request stays in flight for as long as a test needs. One test cancels
 * the pending request and expects it to be idle and cancelled. The other releases the reply, pumps
 * the main looper until the handle turns idle, and expects it to be finished but not cancelled.
 */
package com.beldelin.platform.fbsdk.libs.my_custom_network_engine.http_engine.async_http_client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestHandleOfAsyncHttpClientTest {

	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;
	private String url;

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system pick a free port, which is read back to build the url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/slow", exchange -> {
			try {
				// Waits at most 10 seconds, so a test that never releases the latch can't hold the
				// server thread forever.
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				return;
			}
			exchange.sendResponseHeaders(200, 2);
			OutputStream out = exchange.getResponseBody();
			out.write("ok".getBytes());
			out.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/slow";
	}

	@After
	public void stop() {
		// Opens the latch before stopping, so a handler that is still waiting returns at once.
		release.countDown();
		server.stop(0);
	}

	@Test
	public void cancelledRequestIsIdle() {
		HttpRequestHandleOfAsyncHttpClient handle = new HttpRequestHandleOfAsyncHttpClient();
		handle.setRequestHandle(new AsyncHttpClient().get(url, handle));
		assertFalse(handle.idle());
		assertFalse(handle.isCancelled());
		handle.cancel();
		assertTrue(handle.isCancelled());
		assertTrue(handle.idle());
	}

	@Test
	public void finishedRequestIsIdleWithoutBeingCancelled() {
		HttpRequestHandleOfAsyncHttpClient handle = new HttpRequestHandleOfAsyncHttpClient() {
			@Override
			public void onFinish() {
				// Marks the handle finished when the request completes, which the loop below waits
				// for.
				setFinished(true);
			}
		};
		handle.setRequestHandle(new AsyncHttpClient().get(url, handle));
		release.countDown();
		long end = System.currentTimeMillis() + 10000;
		while (!handle.idle() && System.currentTimeMillis() < end) {
			// Robolectric runs the main looper only when asked, so the loop idles it until the
			// handle is idle or 10 seconds have passed.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		assertTrue(handle.idle());
		assertFalse(handle.isCancelled());
	}
}
