/* Stand-in for the application server's API, so that the toolkit builds and runs without the server. */
package com.audium.server.session;

import com.audium.server.xml.ActionElementConfig;

public class ActionElementData extends ElementAPI {

	private final ActionElementConfig config;

	public ActionElementData(APIBase call, String elementName, ActionElementConfig config) {
		super(call, elementName);
		this.config = config;
	}

	public ActionElementConfig getActionElementConfig() {
		return config;
	}
}
