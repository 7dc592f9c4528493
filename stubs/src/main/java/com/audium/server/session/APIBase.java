/* Stand-in for the application server's API, so that the toolkit builds and runs without the server. */
package com.audium.server.session;

import com.audium.server.global.ApplicationAPI;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What every API object of one call shares: the session data, the histories and the element data
 * live on the call's own object (its CallStartAPI), and the others reach them through it.
 */
public class APIBase {

	final APIBase call;
	private final String where;

	final ApplicationAPI application;
	final HashMap<String, Object> sessionData;
	final ArrayList<String> elementHistory;
	final ArrayList<String> exitStateHistory;
	final HashMap<String, HashMap<String, String>> elementData;
	String voiceBrowser;

	/** A new call, with the session data it comes in with. */
	APIBase(ApplicationAPI application, HashMap<String, Object> incoming, String where) {
		this.call = this;
		this.where = where;
		this.application = application;
		this.sessionData = new HashMap<String, Object>(incoming);
		this.elementHistory = new ArrayList<String>();
		this.exitStateHistory = new ArrayList<String>();
		this.elementData = new HashMap<String, HashMap<String, String>>();
	}

	/** Another view of a running call, logging under where. */
	APIBase(APIBase other, String where) {
		this.call = other.call;
		this.where = where;
		this.application = null;
		this.sessionData = null;
		this.elementHistory = null;
		this.exitStateHistory = null;
		this.elementData = null;
	}

	public void addToLog(String name, String value) {
		System.out.println("[" + where + "] " + name + ": " + value);
	}

	public ApplicationAPI getApplicationAPI() {
		return call.application;
	}

	public String getApplicationName() {
		return call.application.getApplicationName();
	}

	public Object getSessionData(String name) {
		return call.sessionData.get(name);
	}

	/** A null value removes the name. */
	public void setSessionData(String name, Object value) {
		if (value == null) {
			call.sessionData.remove(name);
		} else {
			call.sessionData.put(name, value);
		}
	}

	public HashMap<String, Object> getAllSessionData() {
		return call.sessionData;
	}

	public ReadOnlyList getElementHistory() {
		return new ReadOnlyList(call.elementHistory);
	}

	public ReadOnlyList getExitStateHistory() {
		return new ReadOnlyList(call.exitStateHistory);
	}
}
