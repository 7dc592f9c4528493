/* Stand-in for the application server's API, so that the toolkit builds and runs without the server. */
package com.audium.server.voiceElement;

import com.audium.server.session.ActionElementData;

public abstract class ActionElementBase implements ElementInterface {

	public abstract void doAction(String name, ActionElementData data) throws ElementException;
}
