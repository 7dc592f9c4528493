/* Stand-in for the application server's API, so that the toolkit builds and runs without the server. */
package com.audium.server.voiceElement;

import com.audium.server.AudiumException;

public class ElementException extends AudiumException {

	private static final long serialVersionUID = 1L;

	public ElementException(String message) {
		super(message);
	}
}
