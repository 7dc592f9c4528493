/* Stand-in for the application server's API, so that the toolkit builds and runs without the server. */
package com.audium.server.session;

import com.audium.server.xml.DecisionElementConfig;

public class DecisionElementData extends ElementAPI {

	private final DecisionElementConfig config;

	public DecisionElementData(APIBase call, String elementName, DecisionElementConfig config) {
		super(call, elementName);
		this.config = config;
	}

	public DecisionElementConfig getDecisionElementConfig() {
		return config;
	}
}
