/*
 * Adds a shared transfer table to per-call start handling. Each call runs the superclass's
 * handling first, then checks application data under _$TransferTable: a value of another type is
 * reset, and when no table is present one is loaded from the file named by session value
 * s_TransferTableConfigFile and stored for later calls. Failures are logged rather than thrown.
 */
package com.mirezo.cvpvxml.app.callstartend;

import com.audium.server.proxy.StartCallInterface;
import com.audium.server.session.CallStartAPI;
import com.mirezo.callrouting.TransferTable;

import java.util.Date;

public class CallStart_RA extends CallStart implements StartCallInterface {
	
 	private final static String LOG_INFO = "INFO";

	public static final String S_KEY_TRANSFER_TABLE_CONFIG_FILE = "s_TransferTableConfigFile";
	public static final String _$_TRANSFER_TABLE = "_$TransferTable";
 	
 	public static final String version = "2011-01-01 300am";

	@Override
	public void onStartCall(CallStartAPI callStartAPI) {
		 
		long t = new Date().getTime();
				
		// The superclass runs first so its settings copy can put s_TransferTableConfigFile into
		// session data before it is read below.
		try {
			// call super for generic call-start handling...
			super.onStartCall(callStartAPI);

			callStartAPI.addToLog(LOG_INFO,
					this.getClass().getName() + ", version=" + version);
		
			Object o = callStartAPI.getApplicationAPI().getApplicationData(
						_$_TRANSFER_TABLE);
			
			if ((o != null) && (!(o instanceof TransferTable))) {
				callStartAPI.addToLog("WARNING",
							"Transfer Table not of expected type, why? Type ="
							+ o.getClass().getName());

				// Without this reset the cast below would throw ClassCastException on the
				// wrong-typed object.
				callStartAPI.getApplicationAPI().setApplicationData(_$_TRANSFER_TABLE, null);
			} 
				
			TransferTable transferTable = null;
			
			transferTable = (TransferTable) callStartAPI.getApplicationAPI()
							.getApplicationData(_$_TRANSFER_TABLE);			 			 

			if (transferTable == null) {
							// for some reason, did not load...
							callStartAPI.addToLog("WARNING", "Transfer Table not loaded.");
							
							callStartAPI.addToLog(LOG_INFO, " Loading Transfer Table ...");
							try {
								// A failed load is only logged and nothing is stored, so a later
								// call finds no table and tries again.
								TransferTable tt =  TransferTable.loadTransferTable(
										(String) callStartAPI.getSessionData( S_KEY_TRANSFER_TABLE_CONFIG_FILE ),
											this.getClass().getClassLoader());
								
								callStartAPI.addToLog(LOG_INFO, "Transfer Table Loaded. - "
										+tt.transfertable.size());
								
								callStartAPI.getApplicationAPI().setApplicationData(
									_$_TRANSFER_TABLE, tt );
								
							} catch (Exception e) {
									callStartAPI.addToLog("ERROR",
									"CallStart_RA : onStartCall : Exception=" + e.toString() );
							}
				} else {
						callStartAPI.addToLog(LOG_INFO, "Transfer Table: " + transferTable.transfertable.size());
				}

				
		} catch (Exception e) {
			// The log call is itself guarded so a logging failure cannot escape the start hook.
			try {
				callStartAPI.addToLog("ERROR",
					"CallStart_RA : onStartCall : Exception=" + e.toString() );
			} catch (Exception e1) {
			}
		} catch (Error er) {
			try {
				callStartAPI.addToLog("ERROR",
					"CallStart_RA : onStartCall : Exception=" + er.toString());
			} catch (Exception e) {
			}
		}
		 
		// Timed from entry, so the figure includes the superclass's handling.
		try {
			callStartAPI.addToLog(LOG_INFO, "Time(RA)="
					+ (new Date().getTime() - t) + " ms");
		} catch (Exception e1) {
		}
	}
}
