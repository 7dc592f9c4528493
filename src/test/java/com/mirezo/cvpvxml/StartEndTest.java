/*
 * Drives the start-of-application, start-of-call and end-of-call classes through the test server
 * and checks what they leave in application and session data. Cvp.call rewrites the shared global
 * configuration before each start, so every test sees the same global values. Tests that need an
 * application file of their own write it before the call.
 */
package com.mirezo.cvpvxml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.audium.server.global.ApplicationAPI;
import com.audium.server.session.CallStartAPI;
import com.mirezo.Cvp;
import com.mirezo.callrouting.TransferTable;
import com.mirezo.cvpvxml.app.appstartend.ApplicationConfiguration;
import com.mirezo.cvpvxml.app.callstartend.CallStart;
import com.mirezo.cvpvxml.app.callstartend.CallStart_RA;
import com.mirezo.cvpvxml.app.callstartend.CallStart_SetVG;
import com.mirezo.cvpvxml.app.callstartend.CallStart_TransferTable_TTSTranslations;
import com.mirezo.cvpvxml.app.callstartend.stdrpt1.EndCallRpt;
import com.mirezo.cvpvxml.actionelement.stdrpt1.StdRpt_CallerInput;
import com.mirezo.cvpvxml.actionelement.stdrpt1.StdRpt_SetCallDisposition;
import com.mirezo.tts.TTSTranslationTable;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

import standin.VxmlServer;

/** The start-of-application, start-of-call and end-of-call classes, as the server calls them. */
class StartEndTest {

	/** A class for CallStart's class list. */
	public static class Marker {
		/**
		 * Records in session data that it ran, which the merge test checks.
		 */
		public void onStartCall(CallStartAPI api) {
			api.setSessionData("marker", "ran");
		}
	}

	@Test
	void applicationStartLoadsTheGlobalConfiguration() throws Exception {
		// An empty call-start class means only application start ran. It stores the global
		// configuration under "_$AppConfig" and the text "false" under "_$LocalConfigFlag".
		ApplicationAPI app = Cvp.call("AppStart", "").getApplicationAPI();
		ApplicationConfiguration ac = (ApplicationConfiguration) app.getApplicationData("_$AppConfig");
		assertEquals("global1", ac.settings1.get("s_One"));
		assertEquals("false", app.getApplicationData("_$LocalConfigFlag"));
	}

	@Test
	void callStartMergesSettingsAndRunsTheClassList() throws Exception {
		// The class list names Marker and CallStart_SetVG, separated by a comma and a space.
		Cvp.config("AppConfig_Merge.xml", "<ApplicationConfiguration>"
				+ "<Settings1>" + Cvp.entries("s_App", "app1") + "</Settings1>"
				+ "<Settings2>" + Cvp.entries("s_Two", "app2") + "</Settings2>"
				+ "<properties><CallStart>" + Cvp.entries("CallStartClassList", Marker.class.getName() + ", " + CallStart_SetVG.class.getName())
				+ "</CallStart></properties></ApplicationConfiguration>");
		CallStartAPI[] call = new CallStartAPI[1];
		// s_Keep and s_Two arrive as session data from the caller. The log is captured to check
		// that SetVG is refused.
		String log = Cvp.out(() -> call[0] = Cvp.call("Merge", CallStart.class.getName(), "s_Keep", "caller", "s_Two", "caller"));
		// Settings1 only fills names the session lacks, while Settings2 overwrites them, the
		// application's value winning over the global one.
		assertEquals("caller", call[0].getSessionData("s_Keep"), "Settings1 does not overwrite session data");
		assertEquals("app2", call[0].getSessionData("s_Two"), "Settings2 does, the application's over the global");
		assertEquals("global1", call[0].getSessionData("s_One"));
		assertEquals("app1", call[0].getSessionData("s_App"));
		assertEquals("ran", call[0].getSessionData("marker"));
		// CallStart_SetVG in the list is refused with a "not valid" message, while Marker still
		// runs.
		assertTrue(log.contains("Class:'" + CallStart_SetVG.class.getName() + "' not valid"));

		// The application's file is rewritten and a second call is started on the same
		// application: the value merged at the first call stays, and the class list still runs.
		Cvp.config("AppConfig_Merge.xml", "<ApplicationConfiguration><Settings1>" + Cvp.entries("s_App", "changed") + "</Settings1></ApplicationConfiguration>");
		CallStartAPI second = VxmlServer.startCall(call[0].getApplicationAPI(), CallStart.class.getName(), new HashMap<String, Object>());
		assertEquals("app1", second.getSessionData("s_App"), "the application's file is merged once");
		assertEquals("ran", second.getSessionData("marker"));
	}

	@Test
	void callStartRALoadsTheTransferTable() throws Exception {
		ApplicationAPI app = Cvp.call("RA", "").getApplicationAPI();
		// A value that is not a table is replaced at the next call start by the two-label table
		// from the global routing.xml.
		app.setApplicationData("_$TransferTable", "not a table");
		VxmlServer.startCall(app, CallStart_RA.class.getName(), new HashMap<String, Object>());
		assertEquals(2, ((TransferTable) app.getApplicationData("_$TransferTable")).transfertable.size());
	}

	@Test
	void callStartSetVGStripsThePrefixAndPicksTheGateway() throws Exception {
		// The "VG_" prefix is stripped: VG_MD becomes MD and the prefixed name is removed. With MD
		// "d" the DTMF gateway name becomes the voice browser.
		CallStartAPI call = Cvp.call("VG", CallStart_SetVG.class.getName(), "VG_MD", "d", "s_GW_NAME_DTMF", "gw-dtmf", "VG_s_GW_NAME_SPEECH", "gw-speech");
		assertEquals("d", call.getSessionData("MD"));
		assertNull(call.getSessionData("VG_MD"));
		assertEquals("gw-speech", call.getSessionData("s_GW_NAME_SPEECH"));
		assertEquals("gw-dtmf", call.getVoiceBrowser());

		// With MD "S" the speech gateway is looked up, and none is set, so the voice browser stays
		// null.
		assertNull(Cvp.call("VG", CallStart_SetVG.class.getName(), "MD", "S").getVoiceBrowser(), "no speech gateway set");
	}

	@Test
	void callStartLoadsTheTranslationAndTransferTables() throws Exception {
		// Both tables end up in application data under their names, loaded from the files the
		// global configuration names.
		ApplicationAPI app = Cvp.call("Tables", CallStart_TransferTable_TTSTranslations.class.getName()).getApplicationAPI();
		TTSTranslationTable tts = (TTSTranslationTable) app.getApplicationData("_$TTS_TranslationTable");
		assertEquals("checking", tts.transFieldMap.get("AccountType").get("CHK"));
		assertEquals(2, ((TransferTable) app.getApplicationData("_$TransferTable")).transfertable.size());
	}

	@Test
	void endCallReportsAHangUpInADialog() throws Exception {
		CallStartAPI call = Cvp.call("End", "");
		// A caller-input element runs with Mode CLEAR and no caller result, then the caller hangs
		// up. The report fields are joined by "^" and begin "Menu" and "CallerHangUp", and the
		// disposition is Abandon.
		VxmlServer.runElement(call, "Menu_01", StdRpt_CallerInput.class.getName(), Cvp.settings("Mode", "CLEAR"), null);
		VxmlServer.endCall(call, EndCallRpt.class.getName(), "hangup");
		assertTrue(((String) call.getSessionData("call_applabel_rpt")).startsWith("Menu^CallerHangUp^NA^0^0^"));
		assertEquals("Abandon", call.getSessionData("call_disp_rpt"));

		call = Cvp.call("End", "");
		// After a disposition element with an AutomatedTaskName, a hangup is reported as
		// SelfService.
		VxmlServer.runElement(call, "Done_01", StdRpt_SetCallDisposition.class.getName(), Cvp.settings("AutomatedTaskName", "Pay"), null);
		VxmlServer.endCall(call, EndCallRpt.class.getName(), "hangup");
		assertEquals("SelfService", call.getSessionData("call_disp_rpt"));

		call = Cvp.call("End", "");
		VxmlServer.runElement(call, "Menu_01", StdRpt_CallerInput.class.getName(), Cvp.settings("Mode", "CLEAR"), null);
		// Ending with app_session_complete instead of hangup leaves the label report at "DEFAULT"
		// and sets no disposition.
		VxmlServer.endCall(call, EndCallRpt.class.getName(), "app_session_complete");
		assertEquals("DEFAULT", call.getSessionData("call_applabel_rpt"));
		assertFalse(call.getAllSessionData().containsKey("call_disp_rpt"));
	}
}
