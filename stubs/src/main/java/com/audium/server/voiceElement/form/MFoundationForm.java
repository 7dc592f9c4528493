/* Stand-in for the application server's API, so that the toolkit builds and runs without the server. */
package com.audium.server.voiceElement.form;

import com.audium.core.vfc.VException;
import com.audium.core.vfc.util.VMain;
import com.audium.server.session.VoiceElementData;
import com.audium.server.voiceElement.ElementException;
import com.audium.server.voiceElement.ElementInterface;
import com.audium.server.voiceElement.Setting;

import java.util.Hashtable;
import java.util.Map;

/**
 * The server's own form element, without the VoiceXML: the first pass (no params) plays the form
 * and returns null; the pass that brings the caller's result back stores each posted field as
 * element data and returns the posted exit state.
 */
public class MFoundationForm implements ElementInterface {

	/** The posted field that names the exit state, such as done, max_noinput or max_nomatch. */
	public static final String EXIT_STATE = "exit_state";

	public Setting[] getSettings() throws ElementException {
		return new Setting[0];
	}

	public String getDescription() {
		return "Collects one input from the caller.";
	}

	public String addXmlBody(VMain vm, Hashtable params, VoiceElementData ved) throws VException, ElementException {
		if (params == null || params.isEmpty()) {
			return null;
		}
		for (Object o : params.entrySet()) {
			Map.Entry<?, ?> field = (Map.Entry<?, ?>) o;
			if (!EXIT_STATE.equals(field.getKey())) {
				ved.setElementData((String) field.getKey(), (String) field.getValue());
			}
		}
		return (String) params.get(EXIT_STATE);
	}
}
