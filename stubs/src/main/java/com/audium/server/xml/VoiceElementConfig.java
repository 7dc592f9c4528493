/* Stand-in for the application server's API, so that the toolkit builds and runs without the server. */
package com.audium.server.xml;

import java.util.HashMap;

/** The same settings lookup as ActionElementConfig, for a voice element. */
public class VoiceElementConfig extends ActionElementConfig {

	public VoiceElementConfig(HashMap<String, String[]> settings) {
		super(settings);
	}
}
