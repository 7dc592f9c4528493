/* Stand-in for the application server's API, so that the toolkit builds and runs without the server. */
package com.audium.server.session;

import java.util.HashMap;

/**
 * One visit of an element: making it enters the element in the call's history, setExitState
 * leaves it. Scratch data lasts as long as the visit.
 */
public class ElementAPI extends APIBase {

	private final String elementName;
	private final HashMap<String, Object> scratchData = new HashMap<String, Object>();

	ElementAPI(APIBase call, String elementName) {
		super(call, elementName);
		this.elementName = elementName;
		this.call.elementHistory.add(elementName);
	}

	public void setExitState(String exitState) {
		call.exitStateHistory.add(exitState);
	}

	public String getCurrentElement() {
		return elementName;
	}

	public String getDefaultAudioPath() {
		return call.application.getDefaultAudioPath();
	}

	public String getElementData(String element, String name) {
		HashMap<String, String> data = call.elementData.get(element);
		return data == null ? null : data.get(name);
	}

	/** The current element's data, for the server to show. */
	public HashMap<String, String> getAllElementData() {
		HashMap<String, String> data = call.elementData.get(elementName);
		return data == null ? new HashMap<String, String>() : data;
	}

	public void setElementData(String name, String value) {
		HashMap<String, String> data = call.elementData.get(elementName);
		if (data == null) {
			data = new HashMap<String, String>();
			call.elementData.put(elementName, data);
		}
		data.put(name, value);
	}

	/** createAs and reportable tell the reporting how to store the value; the value is kept the same way. */
	public void setElementData(String name, String value, int createAs, boolean reportable) {
		setElementData(name, value);
	}

	public Object getScratchData(String name) {
		return scratchData.get(name);
	}

	public void setScratchData(String name, Object value) {
		scratchData.put(name, value);
	}
}
