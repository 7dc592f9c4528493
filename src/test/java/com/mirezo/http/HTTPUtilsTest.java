/*
 * Serves a 200 for /gram.grxml and a 404 for every other path from a loopback JDK HttpServer, and
 * checks that HTTPResourceExists reports true and false for each.
 */
package com.mirezo.http;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.jupiter.api.Test;

class HTTPUtilsTest {

	@Test
	void resourceExists() throws Exception {
		// Port 0 picks a free port; a backlog of 0 uses the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", x -> {
			byte[] body = "grammar".getBytes("UTF-8");
			// The same body is sent with either status, so the declared length always matches what
			// is written.
			x.sendResponseHeaders(x.getRequestURI().getPath().equals("/gram.grxml") ? 200 : 404, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			assertTrue(HTTPUtils.HTTPResourceExists(base + "/gram.grxml", 2000, 2000));
			assertFalse(HTTPUtils.HTTPResourceExists(base + "/missing.grxml", 2000, 2000));
		} finally {
			server.stop(0);
		}
	}
}
