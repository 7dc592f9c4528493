/* Stand-in for the application server's API, so that the toolkit builds and runs without the server. */
package com.audium.server.global;

import java.util.HashMap;

/** Application data lasts across the calls of one application; global data is shared by all applications. */
public class ApplicationAPI {

	private static final HashMap<String, Object> globalData = new HashMap<String, Object>();

	private final HashMap<String, Object> applicationData = new HashMap<String, Object>();
	private final String applicationName;
	private String defaultAudioPath = "";

	public ApplicationAPI(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public String getDefaultAudioPath() {
		return defaultAudioPath;
	}

	public void setDefaultAudioPath(String defaultAudioPath) {
		this.defaultAudioPath = defaultAudioPath;
	}

	public Object getApplicationData(String name) {
		return applicationData.get(name);
	}

	/** A null value removes the name. */
	public void setApplicationData(String name, Object value) {
		if (value == null) {
			applicationData.remove(name);
		} else {
			applicationData.put(name, value);
		}
	}

	public void removeApplicationData(String name) {
		applicationData.remove(name);
	}

	public String[] getApplicationDataNames() {
		return applicationData.keySet().toArray(new String[0]);
	}

	public Object getGlobalData(String name) {
		return globalData.get(name);
	}

	public String[] getGlobalDataNames() {
		return globalData.keySet().toArray(new String[0]);
	}
}
