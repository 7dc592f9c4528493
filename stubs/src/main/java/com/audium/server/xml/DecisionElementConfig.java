/* Stand-in for the application server's API, so that the toolkit builds and runs without the server. */
package com.audium.server.xml;

import java.util.HashMap;

/** The same settings lookup as ActionElementConfig, for a decision element. */
public class DecisionElementConfig extends ActionElementConfig {

	public DecisionElementConfig(HashMap<String, String[]> settings) {
		super(settings);
	}
}
