package com.mirezo;

import com.audium.server.global.ApplicationAPI;
import com.audium.server.session.CallStartAPI;
import com.audium.server.session.ElementAPI;
import com.mirezo.cvpvxml.app.appstartend.ApplicationStart;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Hashtable;

import standin.VxmlServer;

/** Test helpers: files where the code looks for them, settings as the server hands them, printed output. */
public final class Cvp {

	/** CVP_HOME, a file URL under target/ that surefire sets. */
	public static final Path HOME = Paths.get(URI.create(System.getenv("CVP_HOME")));

	public interface Step {
		void run() throws Exception;
	}

	/** Writes name where the code reads its configuration: CVP_HOME + "\VXMLServer\Tomcat\webapps\CVP\" + name. */
	public static void config(String name, String xml) throws Exception {
		file("\\VXMLServer\\Tomcat\\webapps\\CVP\\" + name, xml);
	}

	/** Writes a file under CVP_HOME and returns its path. */
	public static String file(String name, String text) throws Exception {
		Files.createDirectories(HOME);
		Path p = HOME.resolve(name);
		Files.write(p, text.getBytes(StandardCharsets.UTF_8));
		return p.toString();
	}

	/**
	 * Writes the global configuration, the transfer table and the TTS translation table that the
	 * component tests share, and starts a call of a new application appName (its own
	 * AppConfig_appName.xml, where written, is merged in) through callStartClass.
	 */
	public static CallStartAPI call(String appName, String callStartClass, String... session) throws Exception {
		config("GlobalAppConfig.xml", "<ApplicationConfiguration>"
				+ "<Settings1>" + entries("s_One", "global1", "s_Keep", "fromConfig") + "</Settings1>"
				+ "<Settings2>" + entries("s_Two", "global2",
						"s_TransferTableConfigFile", file("routing.xml", "<TransferTable>"
								+ "<TransferLabel key1='Sales' A='5000' AT='ICMRoute' a1='sales queue'/>"
								+ "<TransferLabel key1='Support' key3='es' A='6001' AT='Transfer'/></TransferTable>"),
						"s_TranslationTableConfigFile", file("translations.xml", "<TTSTranslationTable><AccountType>"
								+ entries("CHK", "checking") + "</AccountType></TTSTranslationTable>"))
				+ "</Settings2>"
				+ "<properties><CallStart>" + entries("CallStartClassList", "") + "</CallStart></properties>"
				+ "</ApplicationConfiguration>");
		HashMap<String, Object> incoming = new HashMap<String, Object>();
		for (int i = 0; i < session.length; i += 2) {
			incoming.put(session[i], session[i + 1]);
		}
		ApplicationAPI app = VxmlServer.startApplication(appName, ApplicationStart.class.getName());
		return VxmlServer.startCall(app, callStartClass, incoming);
	}

	/** Runs one element of the call with settings from name, value, name, value... and returns its data. */
	public static ElementAPI run(CallStartAPI call, String name, Class<?> element, String... settings) throws Exception {
		return VxmlServer.runElement(call, name, element.getName(), settings(settings), new Hashtable<String, String>());
	}

	/** The exit state of the element that ran last. */
	public static String exit(CallStartAPI call) {
		return call.getExitStateHistory().lastElement();
	}

	/** <entry> pairs for ConfigurationFileMin.getHashMap, from key, value, key, value... */
	public static String entries(String... kv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			sb.append("<entry><string>").append(kv[i]).append("</string><string>").append(kv[i + 1]).append("</string></entry>");
		}
		return sb.toString();
	}

	/** An element's settings from name, value, name, value... */
	public static HashMap<String, String[]> settings(String... nv) {
		HashMap<String, String[]> m = new HashMap<String, String[]>();
		for (int i = 0; i < nv.length; i += 2) {
			m.put(nv[i], new String[] { nv[i + 1] });
		}
		return m;
	}

	/** A voice element's caller result from name, value, name, value... */
	public static Hashtable<String, String> result(String... nv) {
		Hashtable<String, String> t = new Hashtable<String, String>();
		for (int i = 0; i < nv.length; i += 2) {
			t.put(nv[i], nv[i + 1]);
		}
		return t;
	}

	/** Runs step and returns what it printed, the server's log lines among it. */
	public static String out(Step step) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true, "UTF-8"));
		try {
			step.run();
		} finally {
			System.setOut(old);
		}
		String s = b.toString("UTF-8");
		old.print(s);
		return s;
	}
}
