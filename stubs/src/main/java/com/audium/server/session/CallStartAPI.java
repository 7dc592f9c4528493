/* Stand-in for the application server's API, so that the toolkit builds and runs without the server. */
package com.audium.server.session;

import com.audium.server.global.ApplicationAPI;

import java.util.HashMap;

/** Given to the start-of-call class; it is also the call that the later API objects share. */
public class CallStartAPI extends APIBase {

	public CallStartAPI(ApplicationAPI application, HashMap<String, Object> incoming) {
		super(application, incoming, "start of call");
	}

	public void setVoiceBrowser(String voiceBrowser) {
		call.voiceBrowser = voiceBrowser;
	}

	public String getVoiceBrowser() {
		return call.voiceBrowser;
	}
}
