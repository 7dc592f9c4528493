/* Stand-in for the application server's API, so that the toolkit builds and runs without the server. */
package com.audium.server.proxy;

import com.audium.server.AudiumException;
import com.audium.server.session.CallEndAPI;

public interface EndCallInterface {

	void onEndCall(CallEndAPI data) throws AudiumException;
}
