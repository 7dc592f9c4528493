/* Stand-in for the application server's API, so that the toolkit builds and runs without the server. */
package com.audium.server.session;

import com.audium.server.xml.VoiceElementConfig;

public class VoiceElementData extends ElementAPI {

	private final VoiceElementConfig config;

	public VoiceElementData(APIBase call, String elementName, VoiceElementConfig config) {
		super(call, elementName);
		this.config = config;
	}

	public VoiceElementConfig getVoiceElementConfig() {
		return config;
	}
}
