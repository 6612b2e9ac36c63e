/*
 * Exercises the API layer through the app's request classes against the stub server and through
 * parseResponse directly. It covers parameter encoding in a POST and a GET, HTTP failures, a bad
 * token, a refused connection, and JSON parsing. The parsing cases include meta errors, malformed
 * text, and a missing body.
 */
package jp.solvolin.blog.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

import jp.solvolin.blog.ServerTestBase;
import jp.solvolin.blog.stubserver.BlogStore;

/** ApiRequest's encoding and failure paths and ApiClient's parsing, through the app's request classes. */
public class ApiClientTest extends ServerTestBase {
	/**
	 * Contains a space, &, =, /, a non-ASCII letter, +, % and #. Each must be escaped, or the
	 * server would read the device id differently and the lookup by ODD would fail.
	 */
	private static final String ODD = "a b&c=d/é+%#";

	@Test
	public void postAndGetEncodeParameters() {
		String token = logIn();
		RegisterDeviceResponse posted = new UpdateDeviceRequest()
				.updateDevice(token, new UpdateDeviceRequest.DeviceSettings(ODD, true, false));
		assertFalse(posted.isError());
		// Finding the device under exactly ODD shows that the POST body decoded to the same
		// string.
		BlogStore.Device device = server.store.devices.get(ODD);
		assertEquals("android", device.os);
		assertTrue(device.announce);

		// The second request sends the same value as the GET of the test's name and must find the
		// device the POST created.
		RegisterDeviceResponse got = new RegisterDeviceRequest()
				.registerDevice(token, new RegisterDeviceRequest.RegisterDeviceParams(ODD));
		assertEquals(200, got.responseCode);
		assertTrue(got.response.announce);
	}

	@Test
	public void non200AndNetworkFailure() throws Exception {
		String token = logIn();
		server.store.addBlog("ブログ", false, false);
		server.failNext("/api/v1/blogs", 1);
		BlogListResponse failed = new BlogListRequest().getBlogs(token);
		assertEquals(500, failed.responseCode);
		assertTrue(failed.isError());
		// A failed request still returns a response object with an empty item list, not null.
		assertTrue(failed.response.items.isEmpty());
		// The stub store rejects a token it never issued with 401.
		assertEquals(401, new BlogListRequest().getBlogs("unknown").responseCode);
		assertEquals(1, new BlogListRequest().getBlogs(token).response.items.size());

		int closed;
		// Port 0 makes the system pick a free port. Closing the socket leaves nothing listening
		// there, so the connection is refused and getBlogs returns null.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		System.setProperty("blog.api.server", "http://127.0.0.1:" + closed);
		assertNull(new BlogListRequest().getBlogs(token));
	}

	@Test
	public void parsesExposedJsonAndStatus() {
		BlogListRequest client = new BlogListRequest();
		BlogListResponse ok = client.parseResponse(200,
				"{\"meta\":{\"status\":200,\"msg\":\"OK\"},\"response\":{\"blog_list\":[{\"id\":\"7\",\"title\":\"t\",\"stop\":1}]}}",
				BlogListResponse.class);
		assertEquals(200, ok.responseCode);
		// The timestamp is filled in while parsing, so a parsed response always has one above 0.
		assertTrue(ok.timestamp > 0);
		assertFalse(ok.isError());
		assertEquals("7", ok.response.items.get(0).id);
		assertEquals(1, ok.response.items.get(0).stop);

		BlogListResponse refused = client.parseResponse(200,
				"{\"meta\":{\"status\":400},\"errors\":[{\"code\":\"1004\"}]}", BlogListResponse.class);
		assertTrue(refused.isError());
		assertEquals("1004", refused.errors.get(0).code);

		assertNull(client.parseResponse(200, "{not json", BlogListResponse.class));
		// A 404 with no body still yields a response that carries the code and an empty list.
		// Malformed JSON, above, yields null.
		BlogListResponse notFound = client.parseResponse(404, null, BlogListResponse.class);
		assertEquals(404, notFound.responseCode);
		assertTrue(notFound.response.items.isEmpty());
	}
}
