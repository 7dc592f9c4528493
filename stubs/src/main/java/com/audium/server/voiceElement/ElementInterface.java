/* Stand-in for the application server's API, so that the toolkit builds and runs without the server. */
package com.audium.server.voiceElement;

public interface ElementInterface {

	Setting[] getSettings() throws ElementException;
}
