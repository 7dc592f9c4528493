/* Stand-in for the application server's API, so that the toolkit builds and runs without the server. */
package com.audium.server.proxy;

import com.audium.server.global.ApplicationStartAPI;

public interface StartApplicationInterface {

	void onStartApplication(ApplicationStartAPI applicationStartAPI);
}
