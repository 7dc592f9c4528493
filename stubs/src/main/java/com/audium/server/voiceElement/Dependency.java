/* Stand-in for the application server's API, so that the toolkit builds and runs without the server. */
package com.audium.server.voiceElement;

/** Tells the design tool when a setting is shown; the running call does not read it. */
public class Dependency {

	public Dependency(String settingName, String value, int type) {
	}

	public void and(String settingName, String value, int type) {
	}
}
