/*
 * Sends requests through UE3JavaHttpRequestHandler.Instance to a local HttpServer on a free port
 * and checks the callback that reaches the engine. The callback has to wait for the main looper,
 * which is how these tests show it arrives on the UI thread.
 */
package com.belterex.MOMGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import nativeengine.NativeEngineStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class UE3JavaHttpRequestHandlerTest
{
	private HttpServer server;
	private String url;

	@Before
	public void startServerAndGame() throws Exception
	{
		// Answers /missing with 404, anything else with 200, echoing the request in a header and
		// the body.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Port 0 lets the system pick a free port; the handler echoes the method and body, plus
		// the X-Game header as X-Echo.
		server.createContext("/", exchange -> {
			byte[] body = (exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("X-Echo", String.valueOf(exchange.getRequestHeaders().getFirst("X-Game")));
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		// Creating the activity sets UE3JavaHttpRequestHandler.Instance.
		Robolectric.buildActivity(UE3JavaApp.class).setup();
		NativeEngineStandIn.calls.clear();
	}

	@After
	public void stopServer()
	{
		server.stop(0);
	}

	/** Waits for the response to be posted to the UI thread, then runs it there. */
	private static String response() throws InterruptedException
	{
		// Waits up to 1000 × 10 ms, 10 seconds, for work to be posted to the main looper.
		for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
		{
			Thread.sleep(10);
		}
		// Nothing has reached the engine before the looper runs, so the callback runs on the UI
		// thread.
		assertTrue(NativeEngineStandIn.calls.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		return NativeEngineStandIn.calls.remove(0);
	}

	@Test
	public void aPostReachesTheEngineWithItsCodeHeadersAndBodyOnTheUiThread() throws Exception
	{
		// The mixed-case verb "Post" is accepted and arrives at the server as POST; 7 is the
		// request number.
		assertTrue(UE3JavaHttpRequestHandler.Instance.ProcessRequest(url + "/save", "Post", "level=3",
				new String[] {"X-Game"}, new String[] {"MOM"}, 7));

		String call = response();
		assertTrue(call, call.startsWith("NativeCallback_ProcessHttpResponse(200, [X-echo, "));
		// The body is the method followed by the sent body, and the request number ends the call.
		assertTrue(call, call.contains("[MOM, ") && call.endsWith("], POST level=3, 7)"));
	}

	@Test
	public void aFailedAnswerOrConnectionArrivesAsCodeZeroAndAnUnknownVerbIsRefused() throws Exception
	{
		// PUT is refused at once with false, and no callback follows.
		assertFalse(UE3JavaHttpRequestHandler.Instance.ProcessRequest(url, "PUT", "", new String[0], new String[0], 8));
		assertTrue(UE3JavaHttpRequestHandler.Instance.ProcessRequest(url + "/missing", "get", "", new String[0], new String[0], 9));

		// The 404 arrives as code 0 with no headers or content.
		assertEquals("NativeCallback_ProcessHttpResponse(0, [], [], , 9)", response());
		assertTrue(NativeEngineStandIn.calls.isEmpty());

		server.stop(0);
		// With the server stopped, the connection fails, and that too arrives as code 0.
		assertTrue(UE3JavaHttpRequestHandler.Instance.ProcessRequest(url, "GET", "", new String[0], new String[0], 10));
		assertEquals("NativeCallback_ProcessHttpResponse(0, [], [], , 10)", response());
	}
}
