package com.mirezo.cvpvxml.app.callstartend;

import com.audium.server.proxy.StartCallInterface;
import com.audium.server.session.CallStartAPI;
import com.mirezo.callrouting.TransferTable;
import com.mirezo.tts.TTSTranslationTable;

import java.util.Date;

/**
 * Loads the TTSTranslationTable and TransferTable into application data
 * on call start when they are not loaded yet.
 * 
 * <u>This module requires the following Session variables to be set:</u>
 * 
 * <ul>
 * <li>s_TranslationTableConfigFile=TTSTranslationTable.xml</li>
 * <li>s_TransferTableConfigFile=TransferTable_Base_20100308.xml</li>
 * </ul>
 * 
 * If these are not set, the corresponding table cannot be loaded.
 *
 */
public class CallStart_TransferTable_TTSTranslations extends CallStart implements StartCallInterface{
	
	private static final String LOG_INFO = "INFO";
	
	// session variables
	public static final String S_KEY_TRANSLATION_TABLE_CONFIG_FILE = "s_TranslationTableConfigFile";
	public static final String S_KEY_TRANSFER_TABLE_CONFIG_FILE = "s_TransferTableConfigFile";
	
	// constants for fields stored in application data
	public static final String _$TTS_TRANSLATION_TABLE = "_$TTS_TranslationTable";
	public static final String _$_TRANSFER_TABLE = "_$TransferTable";
	
	public static final String version="2011-4-3 121am";
	
	
	/**
	 * Both tables live in application data and are shared across calls. Each is loaded only when
	 * absent, and later calls reuse it.
	 */
	public void onStartCall(CallStartAPI api){
		long t = new Date().getTime();
		try{
			// The superclass runs before the tables are checked, unlike CallStart_SetVG, where it
			// runs after the key renaming.
			super.onStartCall(api);
			
			// log version
			api.addToLog(LOG_INFO, new StringBuilder(this.getClass().getName()+", version=").append(version).toString());
			
			// Verify data
			Object o = api.getApplicationAPI().getApplicationData(_$TTS_TRANSLATION_TABLE);
			// An entry of the wrong type is discarded. This keeps the casts below from throwing
			// ClassCastException and makes the table reload on this call.
			if ( o != null && ! (o instanceof TTSTranslationTable) ) {
				api.addToLog("WARNING", new StringBuilder("TTS Translation Table not of expected type, why?. Type =").
						append(o.getClass().getName()).toString());
				api.getApplicationAPI().setApplicationData(_$TTS_TRANSLATION_TABLE, null);
			}

			// Verify data
			o = api.getApplicationAPI().getApplicationData(_$_TRANSFER_TABLE);
			if ( o != null && ! (o instanceof TransferTable) ) {
				api.addToLog("WARNING", new StringBuilder("Transfer Table not of expected type, why? Type =").append(o.getClass().getName()).toString());
				api.getApplicationAPI().setApplicationData(_$_TRANSFER_TABLE, null);
			}

			
			// Get TTS Translation Table and save in Application scope.
			TTSTranslationTable ttsTransTable = (TTSTranslationTable) api.getApplicationAPI().getApplicationData(_$TTS_TRANSLATION_TABLE);
			TransferTable transferTable = (TransferTable)  api.getApplicationAPI().getApplicationData(_$_TRANSFER_TABLE);
				
			// tts Translation table
			if ( ttsTransTable == null ) {
				api.addToLog("WARNING", "TTS Translation Table not loaded.");
				api.addToLog("INFO", " Loading TTS Translation Table ...");
				try {
					// If s_TranslationTableConfigFile is unset, null is passed as the file name.
					// Any load failure leaves nothing stored, so the next call tries again.
					ttsTransTable = 
						TTSTranslationTable.loadTranslationTable((String)api.getSessionData( S_KEY_TRANSLATION_TABLE_CONFIG_FILE ) ,
								this.getClass().getClassLoader(), api);
					api.addToLog("INFO", new StringBuilder("TTS Translation Table Loaded. - ").append(ttsTransTable.transFieldMap.size()).toString());
					// The table is stored only after a successful load, so a failed load never
					// leaves a partial table in application data.
					api.getApplicationAPI().setApplicationData(_$TTS_TRANSLATION_TABLE, ttsTransTable);
				} catch (Exception ex) {
					// if you get exception here check that the config file session variable is set
					api.addToLog("ERROR", "CallStart_TransferTable_TTSTranslations : onStartCall : Exception=" + ex.toString() );
				}
			}else {
				api.addToLog("INFO", new StringBuilder("TTS Translation table : ").append(ttsTransTable.transFieldMap.size()).toString());

			}
		
			// Transfer table
			if ( transferTable == null ) {
				api.addToLog("WARNING", "Transfer Table not loaded.");
				api.addToLog("INFO", " Loading Transfer Table ...");
				try {
					transferTable = 
						TransferTable.loadTransferTable((String) api.getSessionData( S_KEY_TRANSFER_TABLE_CONFIG_FILE ) ,
								this.getClass().getClassLoader());
					api.addToLog("INFO", new StringBuilder("Transfer Table Loaded. - ").append(transferTable.transfertable.size()).toString());
					// The table is stored only after loading and logging its size succeed.
					api.getApplicationAPI().setApplicationData(_$_TRANSFER_TABLE, transferTable);
				} catch (Exception ex) {
					// if you get exception here check that the config file session variable is set
					api.addToLog("ERROR", "CallStart_TransferTable_TTSTranslations : onStartCall : Exception=" + ex.toString() );
				}
			}else {
				api.addToLog("INFO", new StringBuilder("Transfer Table: ").append(transferTable.transfertable.size()).toString());
			}
				
			
		} catch (Exception ex ){
			try {
				api.addToLog("ERROR", "CallStart_TransferTable_TTSTranslations : onStartCall : Exception=" + ex.toString() );
			} catch (Exception e) {
			}
		} catch (Error ex ){
			try {
				api.addToLog("ERROR", "CallStart_TransferTable_TTSTranslations : onStartCall : Exception=" + ex.toString() );
			} catch (Exception e) {
			}
		}
		try{api.addToLog("INFO","Time(TransferTable_TTSTranslations)="+(new Date().getTime()-t)+" ms");}catch(Exception e){}		
	}


}
