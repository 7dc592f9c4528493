/* Stand-in for the application server's API, so that the toolkit builds and runs without the server. */
package com.audium.server.session;

/** Given to the end-of-call class. */
public class CallEndAPI extends APIBase {

	private final String howCallEnded;

	/** howCallEnded: "hangup" when the caller hung up, "app_session_complete" when the application ended the call. */
	public CallEndAPI(CallStartAPI call, String howCallEnded) {
		super(call, "end of call");
		this.howCallEnded = howCallEnded;
	}

	public String getHowCallEnded() {
		return howCallEnded;
	}
}
