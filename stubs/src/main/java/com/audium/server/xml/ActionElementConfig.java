/* Stand-in for the application server's API, so that the toolkit builds and runs without the server. */
package com.audium.server.xml;

import com.audium.server.session.APIBase;

import java.util.HashMap;

/** The settings an element visit runs with: each name with its value, or all values of a repeatable setting. */
public class ActionElementConfig {

	private final HashMap<String, String[]> settings;

	public ActionElementConfig(HashMap<String, String[]> settings) {
		this.settings = settings;
	}

	public String getSettingValue(String name, APIBase data) {
		String[] values = settings.get(name);
		return values == null || values.length == 0 ? null : values[0];
	}

	public String[] getSettingValues(String name, APIBase data) {
		return settings.get(name);
	}
}
