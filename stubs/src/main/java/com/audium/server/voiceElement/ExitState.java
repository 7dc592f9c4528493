/* Stand-in for the application server's API, so that the toolkit builds and runs without the server. */
package com.audium.server.voiceElement;

/** An exit state an element declares for the design tool. */
public class ExitState {

	public ExitState(String name, String label, String description) {
	}
}
