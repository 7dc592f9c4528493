/*
 * Runs the action elements through the test server in Cvp, each on a call whose application has
 * loaded the shared global configuration, and checks the exit state and element data they leave.
 * Outside services run locally: an HTTP server for audio checks and a TCP listener as the syslog
 * receiver. Both are bound to port 0 on the loopback address, so the system picks a free port.
 */
package com.mirezo.cvpvxml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.audium.server.session.CallStartAPI;
import com.audium.server.session.ElementAPI;
import com.mirezo.Cvp;
import com.mirezo.callrouting.TransferTable;
import com.mirezo.cvpvxml.actionelement.AppSettings;
import com.mirezo.cvpvxml.actionelement.GetHTTPResourceAttributes;
import com.mirezo.cvpvxml.actionelement.GetRoutingAttribute;
import com.mirezo.cvpvxml.actionelement.LogEvent;
import com.mirezo.cvpvxml.actionelement.MappingTable;
import com.mirezo.cvpvxml.app.callstartend.CallStart;
import com.mirezo.cvpvxml.app.callstartend.CallStart_RA;
import com.mirezo.monitoring.LegacySyslogLogEventImpl;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

/** The decision and action elements, as the server calls them. */
class ActionElementsTest {

	@Test
	void appSettingsFromComponentOrFile() throws Exception {
		// The application's own file is named after it, so this one is merged in for the
		// "Settings" application when its call starts.
		Cvp.config("AppConfig_Settings.xml", "<ApplicationConfiguration><properties><Hours>" + Cvp.entries("OpenTime", "08:00")
				+ "</Hours></properties></ApplicationConfiguration>");
		CallStartAPI call = Cvp.call("Settings", CallStart.class.getName());
		// COMPONENT copies the named component's entries into element data.
		ElementAPI e = Cvp.run(call, "AppSettings_01", AppSettings.class, "SettingsType", "COMPONENT", "ComponentName", "Hours");
		assertEquals("SUCCESS", Cvp.exit(call));
		assertEquals("08:00", e.getAllElementData().get("OpenTime"));

		String file = Cvp.file("app-settings.xml", "<settings>" + Cvp.entries("MaxTries", "3") + "</settings>");
		// FILE reads a settings file from the given path instead.
		e = Cvp.run(call, "AppSettings_02", AppSettings.class, "SettingsType", "FILE", "FileName", file);
		assertEquals("SUCCESS", Cvp.exit(call));
		assertEquals("3", e.getAllElementData().get("MaxTries"));

		// An unknown component gives exit ERROR and a log line; Cvp.out captures the log.
		String log = Cvp.out(() -> Cvp.run(call, "AppSettings_03", AppSettings.class, "SettingsType", "COMPONENT", "ComponentName", "Nothing"));
		assertEquals("ERROR", Cvp.exit(call));
		assertTrue(log.contains("Component Name:Nothing not specified."));
	}

	@Test
	void getHTTPResourceAttributes() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Every path under /audio/ gets an X-Prompt header, but only hello.wav answers 200 and the
		// rest 404; -1 means no body.
		server.createContext("/audio/", x -> {
			x.getResponseHeaders().add("X-Prompt", "v1");
			x.sendResponseHeaders(x.getRequestURI().getPath().endsWith("/hello.wav") ? 200 : 404, -1);
			x.close();
		});
		server.start();
		try {
			// An empty call-start class runs only application start. The default audio path then
			// points at the local server, so the relative URL "hello.wav" resolves against it.
			CallStartAPI call = Cvp.call("Http", "");
			call.getApplicationAPI().setDefaultAudioPath("http://127.0.0.1:" + server.getAddress().getPort() + "/audio");
			ElementAPI e = Cvp.run(call, "Prompt_01", GetHTTPResourceAttributes.class, "URL", "hello.wav", "ConnectTimeOut", "2000", "ResponseTimeOut", "2000");
			assertEquals("FOUND", Cvp.exit(call));
			// Header names appear in element data lower-cased, and the status under
			// "http-response".
			assertEquals("v1", e.getAllElementData().get("x-prompt"));
			assertTrue(e.getAllElementData().get("http-response").contains("200"));

			Cvp.run(call, "Prompt_02", GetHTTPResourceAttributes.class, "URL", "missing.wav");
			// A 404 gives NOT_FOUND.
			assertEquals("NOT_FOUND", Cvp.exit(call));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void getRoutingAttributeAndMappingTable() throws Exception {
		// CallStart_RA puts the table from the global routing.xml that Cvp.call writes into
		// application data under "_$TransferTable".
		CallStartAPI call = Cvp.call("Routing", CallStart_RA.class.getName());
		// " sales " matches the Sales label after trimming and case folding, and its A and a1 show
		// up in element data as A and attribute1.
		ElementAPI e = Cvp.run(call, "Route_01", GetRoutingAttribute.class, "key1", " sales ", "TransferTableName", "_$TransferTable");
		assertEquals("SUCCESS", Cvp.exit(call));
		assertEquals("5000", e.getAllElementData().get("A"));
		assertEquals("sales queue", e.getAllElementData().get("attribute1"));

		// routing.xml has no Billing label and no keyless label, so the exit is ERROR and A is
		// "Undef".
		e = Cvp.run(call, "Route_02", GetRoutingAttribute.class, "key1", "Billing", "TransferTableName", "_$TransferTable");
		assertEquals("ERROR", Cvp.exit(call));
		assertEquals("Undef", e.getAllElementData().get("A"));

		// TransferTableName picks which application data entry is searched, so a second table
		// under another name can be used.
		call.getApplicationAPI().setApplicationData("_$SpareTable", TransferTable.loadTransferTable(
				Cvp.file("spare.xml", "<TransferTable><TransferLabel key1='Sales' A='7000' AT='ICMRoute'/></TransferTable>"), null));
		e = Cvp.run(call, "Route_03", GetRoutingAttribute.class, "key1", "Sales", "TransferTableName", "_$SpareTable");
		assertEquals("7000", e.getAllElementData().get("A"));

		// key3 "ES" matches the Support label's key3 es without regard to case.
		Cvp.run(call, "Map_01", MappingTable.class, "key1", "Support", "key3", "ES");
		assertEquals("SUCCESS", Cvp.exit(call));
		// With no match the exit is NOTFOUND, yet element data still holds AT as ICMRoute.
		e = Cvp.run(call, "Map_02", MappingTable.class, "key1", "Billing");
		assertEquals("NOTFOUND", Cvp.exit(call));
		assertEquals("ICMRoute", e.getAllElementData().get("AT"));
	}

	@Test
	void logEventSendsToSyslog() throws Exception {
		try (ServerSocket listener = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			// Makes accept fail after 5 s rather than hang if nothing connects.
			listener.setSoTimeout(5000);
			// The SysLog component points the logger at the listener over TCP, with file logging
			// off.
			Cvp.config("AppConfig_Log.xml", "<ApplicationConfiguration><properties><SysLog>" + Cvp.entries("Host", "127.0.0.1",
					"Port", "" + listener.getLocalPort(), "TransportProtocol", "TCP", "ConnectTimeout", "2000", "LogToFile", "NO",
					"EventLoggingTimeout", "5000") + "</SysLog></properties></ApplicationConfiguration>");
			CallStartAPI call = Cvp.call("Log", CallStart.class.getName());
			// ImplementationClass and ImplementationMethod name what sends the event, and
			// ComponentName the settings it reads.
			Cvp.run(call, "LogEvent_01", LogEvent.class, "MessageText", "call started", "MessagePriority", "13",
					"ImplementationClass", LegacySyslogLogEventImpl.class.getName(), "ImplementationMethod", "LogEvent", "ComponentName", "SysLog");
			try (Socket s = listener.accept()) {
				// The first line received is the priority in angle brackets and then the text:
				// priority 13 gives "<13>call started".
				assertEquals("<13>call started", new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine());
			}
		}
	}
}
