/* Stand-in for the application server's API, so that the toolkit builds and runs without the server. */
package com.audium.server;

public class AudiumException extends Exception {

	private static final long serialVersionUID = 1L;

	public AudiumException(String message) {
		super(message);
	}
}
