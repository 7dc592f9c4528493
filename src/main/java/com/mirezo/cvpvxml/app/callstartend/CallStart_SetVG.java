/*
 * Renames session data whose key starts with the application name plus an underscore to the
 * unprefixed key, then runs the superclass call-start logic. It then sets the voice browser from
 * one of three gateway-name session variables, chosen by the MD session value. A missing gateway
 * variable is logged as an error and leaves the browser unchanged, and any other MD value is only
 * logged. Exceptions and errors are caught and logged, and the elapsed time is logged at the end
 * in every case.
 */
package com.mirezo.cvpvxml.app.callstartend;

import com.audium.server.proxy.StartCallInterface;
import com.audium.server.session.CallStartAPI;

import java.util.Date;
import java.util.HashMap;

/**
 * Strips the application name prefix from session data keys and selects
 * the voice browser (gateway) according to the MD session variable.
 */
public class CallStart_SetVG extends CallStart implements StartCallInterface{
	
	public static final String version="2010-10-15 217am";
	private static final String GW_NAME_SPEECH = "s_GW_NAME_SPEECH";
	private static final String MD_SPEECH="S";
	private static final String MD_BOTH="B";
	private static final String MD_DTMF="D";
	private static final String GW_NAME_DTMF = "s_GW_NAME_DTMF";
	private static final String GW_NAME_BOTH = "s_GW_NAME_BOTH";
	private static final String MD = "MD";
	
	

	public void onStartCall(CallStartAPI api){
		long t = new Date().getTime();
		try{
			
			//log version
			api.addToLog("INFO", new StringBuilder(this.getClass().getName()+", version=").append(version).toString());
			
			// get SessionData
			HashMap hm = api.getAllSessionData();
			// The keys are copied to an array first, so keys added by the renaming below are not
			// in it and are not revisited.
			Object[] keys = hm.keySet().toArray();
			
			// get list of all keys
			for( int i = 0; i<keys.length; i++ ){
				String k = (String)keys[i];
				
				// Find keys applicationname_Key and then set as Key.
				String appName = api.getApplicationName();
			
				// Example: with application App1, key App1_MD becomes MD, and any existing MD
				// value is overwritten with the prefixed one.
				if ( k.startsWith(appName+"_") ) {
					String newKey = k.replaceFirst(appName+"_","");
					api.setSessionData(newKey, api.getSessionData(k));
					api.setSessionData(k, null); // remove old key
				}
			}
			
			// call super class
			super.onStartCall(api);
			
			// MD is read after the renaming, so a value stored under App1_MD is seen here; null
			// becomes empty and falls through to the last branch.
			String md = (String)api.getSessionData(MD);
			md = (md == null)?"":md;
			
		
			// MD is compared case-insensitively, and D, B and S each select their own gateway key.
			if ( md.equalsIgnoreCase(MD_DTMF)) {
				if ( api.getSessionData(GW_NAME_DTMF) != null ) {
					api.setVoiceBrowser( (String) api.getSessionData(GW_NAME_DTMF) );	
				}else {
					api.addToLog("Error", new StringBuilder("Session variable for key ").append(GW_NAME_DTMF).append(" not defined. GW name not changed.").toString());
				}
			} else if ( md.equalsIgnoreCase(MD_BOTH)) {
				if ( api.getSessionData(GW_NAME_BOTH) != null ) {
					api.setVoiceBrowser( (String) api.getSessionData(GW_NAME_BOTH) );	
				}else {
					api.addToLog("Error", new StringBuilder("Session variable for key ").append(GW_NAME_BOTH).append(" not defined. GW name not changed.").toString());
				}
			}else if ( md.equalsIgnoreCase(MD_SPEECH)) {
				if ( api.getSessionData(GW_NAME_SPEECH) != null ) {
					api.setVoiceBrowser( (String) api.getSessionData(GW_NAME_SPEECH) );	
				}else {
					api.addToLog("Error", new StringBuilder("Session variable for key ").append(GW_NAME_SPEECH).append(" not defined. GW name not changed.").toString());
				}
			}else {
				api.addToLog("INFO","GW not changed. MD=" + md);
			}
			
		} catch (Exception ex ){
			// The logging call is guarded too, so a failing logger cannot propagate out of the
			// call-start hook.
			try {
				api.addToLog("ERROR", "CallStart_SetVG : onStartCall : Exception=" + ex.toString() );
			} catch (Exception e) {
			}
		} catch (Error ex ){
			try {
				api.addToLog("ERROR", "CallStart_SetVG : onStartCall : Error=" + ex.toString() );
			} catch (Exception e) {
			}
		}
		try{api.addToLog("INFO","Time(SetVG)="+(new Date().getTime()-t)+" ms");}catch(Exception e){}		
	}


}
