/*
 * Starts the example's Jetty server once for the whole class and calls it through ServiceStub. The
 * tests cover a successful greet, remote errors for a class that is not allowed for dispatch and
 * for an unknown method, and a raw POST carrying an old token. All tests share the one server, and
 * each test builds its own stub.
 */
package com.mirezo.http.servicestub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import examples.ServiceStubExample;
import examples.ServiceStubExample.Greeter;

/** ServiceStub and the dispatcher end to end, in the example's Jetty servlet. */
class ServiceStubTest {

	static Server server;

	@BeforeAll
	static void start() throws Exception {
		server = ServiceStubExample.start();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	@Test
	void answerComesBack() throws Exception {
		ServiceStub stub = ServiceStubExample.stub(server);
		// The call id and the parameter reach the greeter, which echoes both; the "&" in the name
		// survives the trip.
		stub.callId = "7";
		stub.addParam("name", "Ann & Bob");
		assertEquals("Hello Ann & Bob, call 7", stub.<String>invoke(Greeter.class.getName(), "greet"));
		assertEquals(200, stub.responseCode);
	}

	@Test
	void remoteErrors() throws Exception {
		ServiceStub stub = ServiceStubExample.stub(server);
		// A remote failure comes back as an exception whose message carries the server's error
		// text, and the stub records the 500 status.
		Exception e = assertThrows(Exception.class, () -> stub.invoke(String.class.getName(), "length"));
		assertTrue(e.getMessage().startsWith("Remote Exception: Dispatching error.: java.lang.IllegalArgumentException: Class not available for dispatch"));
		assertEquals(500, stub.responseCode);

		e = assertThrows(Exception.class, () -> stub.invoke(Greeter.class.getName(), "missing"));
		assertTrue(e.getMessage().contains("java.lang.NoSuchMethodException"));
	}

	@Test
	void staleTokenIsRefused() throws Exception {
		// The token wraps a timestamp six seconds in the past; the server answers 403 for it.
		String token = Constants.encrypt(Long.toString(System.currentTimeMillis() - 6000));
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ServiceStubExample.stub(server).port + "/stub").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			// The form field names carry percent-encoded '#' and '$', and the token itself is
			// URL-encoded as ISO-8859-1.
			os.write(("_%23123STK=" + URLEncoder.encode(token, "ISO-8859-1") + "&_%24123_M=greet&_%24123_C=" + Greeter.class.getName()).getBytes("ISO-8859-1"));
		}
		assertEquals(403, c.getResponseCode());
	}
}
