/* Stand-in for the application server's API, so that the toolkit builds and runs without the server. */
package com.audium.server.voiceElement;

import com.audium.server.session.DecisionElementData;

public abstract class DecisionElementBase implements ElementInterface {

	/** Returns the exit state the call leaves the element by. */
	public abstract String doDecision(String name, DecisionElementData data) throws ElementException;
}
