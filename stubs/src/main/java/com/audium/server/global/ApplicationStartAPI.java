/* Stand-in for the application server's API, so that the toolkit builds and runs without the server. */
package com.audium.server.global;

/** Given to the start-of-application class; it reaches the same application data as the calls. */
public class ApplicationStartAPI extends ApplicationAPI {

	public ApplicationStartAPI(String applicationName) {
		super(applicationName);
	}
}
