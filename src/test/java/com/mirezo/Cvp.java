package com.mirezo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Hashtable;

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
