/*
 * Points SysLogImpl2's static settings at a local listener and checks its throttling. Within the
 * 60-second interval, a repeat of the same message is dropped unless it is forced, and the number
 * of distinct messages tracked is capped. The settings, counters and error maps are static, so
 * each test clears the maps when it sets properties and again afterwards.
 */
package com.mirezo.monitoring;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SysLogImpl2Test {

	private static void props(String protocol, int port) {
		Properties p = new Properties();
		p.setProperty("SYS_LOG_HOST", "127.0.0.1");
		p.setProperty("SYS_LOG_PORT", "" + port);
		p.setProperty("SYS_LOG_TRANSPORT_PROTOCOL", protocol);
		// A 60000 ms interval is long enough that every repeat in a test falls inside it.
		p.setProperty("SYS_LOG_MESSAGE_INTERVAL", "60000");
		p.setProperty("SYS_LOG_MAX_THREADS", "1000");
		SysLogImpl2.setProps(p);
		SysLogImpl2.clearErrorMaps();
	}

	/**
	 * Each TCP message is read from its own accepted connection, and only its first line is
	 * returned.
	 */
	private static String next(ServerSocket listener) throws Exception {
		try (Socket s = listener.accept()) {
			return new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
		}
	}

	@AfterEach
	void clear() {
		SysLogImpl2.clearErrorMaps();
	}

	@Test
	void repeatsInsideTheIntervalAreDropped() throws Exception {
		try (ServerSocket listener = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			// The timeout makes accept fail after five seconds instead of hanging when no message
			// is sent.
			listener.setSoTimeout(5000);
			props("TCP", listener.getLocalPort());
			StringBuilder detail = new StringBuilder();
			// A detail of 300 characters is long enough to show the cut to 250.
			while (detail.length() < 300) {
				detail.append("0123456789");
			}
			long ignored = SysLogImpl2.ignoredMessageCount;

			new SysLogImpl2().LogEvent("disk full", detail.toString(), "11");
			// The line is the priority in angle brackets, the message, and the detail cut to 250
			// characters in square brackets.
			assertEquals("<11>disk full [" + detail.substring(0, 250) + "]", next(listener));
			// This repeat falls inside the interval and is dropped; the forced call with true
			// still gets through.
			new SysLogImpl2().LogEvent("disk full", "again", "11");
			new SysLogImpl2().LogEvent("disk full", "always", "11", true);
			assertEquals("<11>disk full [always]", next(listener));

			assertEquals(ignored + 1, SysLogImpl2.ignoredMessageCount);
			// The error count includes all three calls, the dropped one too.
			assertEquals(Long.valueOf(3), SysLogImpl2.getErrorCountMap().get("disk full"));
		}
	}

	@Test
	void distinctMessagesAreLimited() throws Exception {
		try (DatagramSocket sink = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			props("UDP", sink.getLocalPort());
			// The 250 distinct messages fill the tracked set; the UDP sink is never read, so the
			// datagrams are simply sent to it.
			for (int i = 0; i < 250; i++) {
				new SysLogImpl2().LogEvent("message " + i, null, "14");
			}
			long ignored = SysLogImpl2.ignoredMessageCount;
			new SysLogImpl2().LogEvent("one more", null, "14");
			assertEquals(ignored + 1, SysLogImpl2.ignoredMessageCount);
			// After the maps are cleared, the same new message is accepted and the ignored count
			// stays the same.
			SysLogImpl2.clearErrorMaps();
			new SysLogImpl2().LogEvent("one more", null, "14");
			assertEquals(ignored + 1, SysLogImpl2.ignoredMessageCount);
		}
	}
}
