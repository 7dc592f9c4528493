/* Stand-in for the application server's API, so that the toolkit builds and runs without the server. */
package com.audium.core.vfc;

public class VException extends Exception {

	private static final long serialVersionUID = 1L;

	public VException(String message) {
		super(message);
	}
}
