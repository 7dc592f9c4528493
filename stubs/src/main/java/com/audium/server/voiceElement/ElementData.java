/* Stand-in for the application server's API, so that the toolkit builds and runs without the server. */
package com.audium.server.voiceElement;

/** An element data name an element declares for the design tool. */
public class ElementData {

	public ElementData(String name, String description) {
	}
}
