/*
 * Drives runablehttptask4ule through HttpCommunicationEx against a loopback server and checks what
 * reaches a BaseView screen. It covers the method, path, body and headers; success and failure
 * routing; retries and read timeouts; proxy mode; debug data and the result cache; raw HTML; the
 * JSON parsers and value-object checks; and the pool's Reset. Each case registers a configitem for
 * a path in ConstData.URL2ViewModle_MAP, pushes a task built on the screen's handler, and pumps
 * the main looper until a callback sets done. The server records every request and always sends
 * session_id and user_token headers back.
 */
package com.norvavel.ule.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.norvavel.ule.common.config.ConstData;
import com.norvavel.ule.common.config.configitem;
import com.norvavel.ule.common.data.HtmlPaser;
import com.norvavel.ule.common.data.User;
import com.norvavel.ule.common.data.Version;
import com.norvavel.ule.common.data.defaultJsonPaser;
import com.norvavel.ule.common.ui.BaseView;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

	private static final String USER_JSON = "{\"returnCode\":\"0\",\"returnMessage\":\"ok\","
			+ "\"userID\":\"7\",\"userName\":\"li\",\"userMobile\":\"138\"}";

	/** A screen as the app writes one: it records where OnHttpTaskComplete routed the result. */
	public static class Screen extends BaseView {
		httptaskresult success, failed;
		/**
		 * Either callback sets done, which request polls; filterErrors and rawHtml are the answers
		 * the overrides give.
		 */
		boolean done, filterErrors, rawHtml;

		@Override
		public void OnHttpTaskSuccess(httptaskresult result) {
			success = result;
			done = true;
		}

		@Override
		public void OnHttpTaskfailed(httptaskresult result) {
			failed = result;
			done = true;
		}

		/**
		 * Returning true stops the failure toast, as failedReturnCodeToastsUnlessFiltered shows.
		 */
		@Override
		public boolean ErroCodeFilter(httptaskresult result) {
			return filterErrors;
		}

		@Override
		public boolean OnRawHtml(httptaskresult result) {
			return rawHtml;
		}
	}

	private HttpServer server;
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	/**
	 * volatile because the server threads write these fields and the test thread reads them.
	 */
	private volatile Headers headers;
	private volatile String reply = USER_JSON;
	/**
	 * The query passed to the next task; debugDataAndCache shows that a different query misses the
	 * cache.
	 */
	private String query = "";
	/** Milliseconds the next request waits before its answer. */
	private final AtomicInteger stall = new AtomicInteger();
	private Screen screen;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			headers = exchange.getRequestHeaders();
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			try {
				// getAndSet(0) stalls only one request, so a retry after a read timeout is
				// answered at once.
				Thread.sleep(stall.getAndSet(0));
			} catch (InterruptedException e) {
			}
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("session_id", "S2");
			exchange.getResponseHeaders().add("user_token", "T2");
			// An empty reply is sent with length -1, which HttpServer takes as no response body.
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		// A thread pool lets the retry be served while the stalled exchange is still sleeping,
		// instead of queuing behind it.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		screen = Robolectric.buildActivity(Screen.class).setup().get();
		HttpCommunicationEx.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
		// Resets the static settings shared by all tests; debugDataAndCache changes LIFETIME.
		HttpCommunicationEx.isProxy = false;
		httptaskresult.LIFETIME = 1000 * 60 * 30;
	}

	private String host() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	private Screen request(String url, configitem item) throws Exception {
		ConstData.URL2ViewModle_MAP.put(url, item);
		screen.done = false;
		screen.success = screen.failed = null;
		HttpCommunicationEx.push(new runablehttptask4ule(screen.GetHttpTaskHandler(), "name=li", query,
				url, "s1", "t1"));
		// Up to 2000 rounds of 10 ms; the screen is returned whether or not a callback arrived.
		for (int i = 0; i < 2000 && !screen.done; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return screen;
	}

	@Test
	public void successDeliversTheUser() throws Exception {
		// key1 and v2 are sent as the appkey and version_no headers. The task's s1 and t1 go out
		// as session_id and user_token, and the server's reply headers come back in SessionID and
		// UserToken.
		configitem item = new configitem("key1", "v2", host(), new defaultJsonPaser(), User.class,
				configitem.HTTP_METHOD_POST, 2);
		httptaskresult result = request("/user/login", item).success;
		assertEquals(List.of("POST /user/login name=li"), requests);
		assertEquals("key1", headers.getFirst("appkey"));
		assertEquals("v2", headers.getFirst("version_no"));
		assertEquals("s1", headers.getFirst("session_id"));
		assertEquals("t1", headers.getFirst("user_token"));
		assertEquals("li", ((User) result.ValueObject).userName);
		assertEquals("S2", result.SessionID);
		assertEquals("T2", result.UserToken);
	}

	@Test
	public void failedReturnCodeToastsUnlessFiltered() throws Exception {
		// A returnCode other than 0 routes to OnHttpTaskfailed and toasts a fixed prefix followed
		// by returnMessage.
		reply = "{\"returnCode\":\"1001\",\"returnMessage\":\"密码错误\"}";
		assertTrue(request("/user/wrong", new configitem(User.class, host())).failed != null);
		assertEquals("错误!密码错误", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		screen.filterErrors = true;
		assertTrue(request("/user/wrong2", new configitem(User.class, host())).failed != null);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void connectionFailureToastsAfterAllTries() throws Exception {
		// An empty body counts as a connection failure. The request is sent TRY_OUT_http times,
		// then the connection toast appears, done turns true and failed stays null.
		reply = "";
		configitem item = new configitem(User.class, host());
		item.TRY_OUT_http = 3;
		request("/user/empty", item);
		assertEquals(3, requests.size());
		assertTrue(screen.done);
		assertNull(screen.failed);
		assertEquals("错误!连接失败，请检查网络!", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// Binding and then closing a socket yields a port with nothing listening, so the
		// connection is refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		assertTrue(request("/user/none", new configitem(User.class, "127.0.0.1:" + closed.getLocalPort())).done);
		assertEquals("错误!连接失败，请检查网络!", ShadowToast.getTextOfLatestToast());

		requests.clear();
		reply = USER_JSON;
		// The first request stalls 800 ms, past the 300 ms read timeout. The retry is answered at
		// once, so two requests arrive and success still follows.
		stall.set(800);
		configitem slow = new configitem(User.class, host());
		slow.R_TIMEOUT = 300;
		assertTrue(request("/user/slow", slow).success != null);
		assertEquals(2, requests.size());
	}

	@Test
	public void proxyModeSendsToProxyWithOnlineHost() throws Exception {
		// In proxy mode the task connects to PROXY, names the real host in X-Online-Host, and
		// sends a single request.
		HttpCommunicationEx.isProxy = true;
		configitem item = new configitem(User.class, "shop.example");
		item.PROXY = host();
		assertTrue(request("/user/proxy", item).success != null);
		assertEquals("shop.example", headers.getFirst("X-Online-Host"));
		assertEquals(1, requests.size());
	}

	@Test
	public void debugDataAndCache() throws Exception {
		// The server's reply is not JSON, yet the User is parsed, taken from
		// URL2ViewModle_DebugData for this path. The repeat call inside LIFETIME comes from the
		// cache with no new request.
		reply = "not json";
		ConstData.URL2ViewModle_DebugData.put("/user/debug", USER_JSON);
		configitem item = new configitem(User.class, host(), true);
		assertEquals("li", ((User) request("/user/debug", item).success.ValueObject).userName);
		assertTrue(request("/user/debug", item).success.fromcache);
		assertEquals(1, requests.size());
		// A LIFETIME of -1 expires the cached result at once, so the next call reaches the server
		// again.
		httptaskresult.LIFETIME = -1;
		assertTrue(!request("/user/debug", item).success.fromcache);
		assertEquals(2, requests.size());

		httptaskresult.LIFETIME = 1000 * 60 * 30;
		reply = USER_JSON;
		// A different query string misses the cache, so the second /user/query is fetched and
		// parsed anew.
		query = "id=1";
		request("/user/query", item);
		query = "id=2";
		reply = USER_JSON.replace("li", "wang");
		assertEquals("wang", ((User) request("/user/query", item).success.ValueObject).userName);
		assertEquals(4, requests.size());
	}

	@Test
	public void rawHtmlGoesStraightToSuccess() throws Exception {
		reply = "<p>hi</p>";
		screen.rawHtml = true;
		// When OnRawHtml returns true the response goes straight to success, with a trailing
		// newline added. HtmlPaser reports "0" for any text and "9999" for null.
		httptaskresult result = request("/page", new configitem(host(), new HtmlPaser(), false)).success;
		assertEquals("<p>hi</p>\n", result.Response);
		assertEquals("0", new HtmlPaser().returnCode(result.Response));
		assertEquals("9999", new HtmlPaser().returnCode(null));
	}

	/**
	 * Bypasses the network: builds a 200 result by hand and passes it to OnHttpTaskComplete in a
	 * Message with what 1. This tests the routing and value-object checks on their own.
	 */
	private Screen complete(String url, configitem item, String response) throws Exception {
		ConstData.URL2ViewModle_MAP.put(url, item);
		httptaskresult result = new httptaskresult(url);
		result.responseCode = 200;
		result.Response = response;
		screen.OnHttpTaskComplete(Message.obtain(null, 1, result));
		return screen;
	}

	@Test
	public void parsersAndValueObjects() throws Exception {
		defaultJsonPaser json = new defaultJsonPaser();
		// defaultJsonPaser returns null for empty or malformed text and an empty returnCode for
		// null; returnCode 9 is not a success.
		assertNull(json.parse(""));
		assertNull(json.parse("{bad"));
		assertEquals("", json.returnCode(null));
		assertTrue(!json.isSuccess(json.parse("{\"returnCode\":\"9\"}")));

		// returnCode 0 is not enough. A User without userMobile is routed to failure with its
		// returnMessage toasted, and a Version also needs downloadURL.
		assertTrue(complete("/user/nomobile", new configitem(User.class, "h"),
				"{\"returnCode\":\"0\",\"returnMessage\":\"缺少手机\",\"userID\":\"7\",\"userName\":\"li\"}").failed != null);
		assertEquals("错误!缺少手机", ShadowToast.getTextOfLatestToast());
		String version = "{\"returnCode\":\"0\",\"returnMessage\":\"ok\",\"currentVersion\":\"2.0\"";
		assertTrue(complete("/version/nourl", new configitem(Version.class, "h"), version + "}").failed != null);
		Version v = (Version) complete("/version", new configitem(Version.class, "h"),
				version + ",\"downloadURL\":\"http://d/a.apk\"}").success.ValueObject;
		assertEquals("http://d/a.apk", v.downloadURL);
	}

	@Test
	public void resetStopsThePoolUntilStart() throws Exception {
		// After Reset, push throws until start is called again.
		HttpCommunicationEx.Reset();
		try {
			HttpCommunicationEx.push((Runnable) () -> { });
			fail("push after Reset");
		} catch (Exception refused) {
		}
		HttpCommunicationEx.start();
		HttpCommunicationEx.push((Runnable) () -> { });
	}
}
