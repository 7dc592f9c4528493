/* Stand-in for the application server's API, so that the toolkit builds and runs without the server. */
package com.audium.server.voiceElement;

/** One setting of an element; the server gives the default to a call whose design leaves it out. */
public class Setting {

	private final String name;
	private String defaultValue;

	public Setting(String name, String displayName, String description, boolean required, boolean singleton,
			boolean substitution, String[] allowedValues) {
		this.name = name;
	}

	public Setting(String name, String displayName, String description, boolean required, boolean singleton,
			boolean substitution, int type) {
		this.name = name;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setDependencies(Dependency[] dependencies) {
	}

	public String getName() {
		return name;
	}

	public String getDefaultValue() {
		return defaultValue;
	}
}
