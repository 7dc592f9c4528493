/*
 * Calls StdRpt1's static reporting methods directly on a bare call and checks the session data
 * they write: caller-input records, call dispositions, element-name trimming and transaction
 * records. Each clear method sets up state that the matching report then uses and removes, such as
 * the dialog-in-progress flag and a start time for durations. The tests show how each field is
 * normalised: trimming, whole-number counts, lowercased or NA input modes, and "undefined" for
 * blank values.
 */
package com.mirezo.stdrpt1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.audium.server.global.ApplicationAPI;
import com.audium.server.session.CallStartAPI;
import com.mirezo.Cvp;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class StdRpt1Test {

	private final CallStartAPI call = new CallStartAPI(new ApplicationAPI("Rpt"), new HashMap<String, Object>());

	/**
	 * Clears before each report so every record starts fresh; the name " Menu " is recorded
	 * trimmed.
	 */
	private String record(String interpretation, String mode, String nm, String ni) throws Exception {
		StdRpt1.callerInput_Clear(call);
		StdRpt1.callerInput(call, " Menu ", interpretation, mode, nm, ni);
		String r = (String) call.getSessionData("call_applabel_rpt");
		return r.substring(0, r.lastIndexOf('^'));
	}

	@Test
	void callerInputRecordAfterClear() throws Exception {
		StdRpt1.callerInput_Clear(call);
		// The clear raises the dialog-in-progress flag.
		assertEquals("yes", call.getSessionData("s__1212_DialogInProgress"));
		StdRpt1.callerInput(call, "Menu", "1", "DTMF", "2.9", "1");
		String[] f = ((String) call.getSessionData("call_applabel_rpt")).split("\\^");
		// "DTMF" is lowercased and "2.9" cut to 2.
		assertEquals("Menu 1 dtmf 2 1", f[0] + " " + f[1] + " " + f[2] + " " + f[3] + " " + f[4]);
		// The sixth field is the elapsed time, so only its sign is checked.
		assertTrue(Long.parseLong(f[5]) >= 0);
		// Reporting removes the flag and the s_call_applabel_t__20 key that the clear left.
		assertNull(call.getSessionData("s__1212_DialogInProgress"));
		assertNull(call.getSessionData("s_call_applabel_t__20"));

		// Mode "voice" is reported as speech, and the non-numeric "abc" and the null count both
		// become 0.
		assertEquals("Menu^agent^speech^0^0", record("agent", "voice", "abc", null));
		// A maxnoinput interpretation is reported as "MaxNoInput" with mode NA, even though dtmf
		// was given.
		assertEquals("Menu^MaxNoInput^NA^0^0", record("maxnoinput", "dtmf", "0", "0"));
		// A blank interpretation becomes "undefined", "na" becomes NA and "3.0" becomes 3.
		assertEquals("Menu^undefined^NA^0^3", record(" ", "na", "0", "3.0"));
		assertEquals("Menu^yes^NA^0^0", record("yes", "0.85", "0", "0"), "an unknown mode is reported as NA");
	}

	@Test
	void dispositions() throws Exception {
		StdRpt1.callDisposition_Clear(call);
		// Self-service sets the disposition and sets s_ssc_t__22 to "1".
		StdRpt1.callDisposition_SetSelfService(call, "Balance");
		assertEquals("SelfService", call.getSessionData("call_disp_rpt"));
		assertEquals("1", call.getSessionData("s_ssc_t__22"));
		// A transfer after self-service appends "_Transfer" and stores the trimmed number.
		StdRpt1.callDisposition_SetTransfer(call, " 5000 ", "Agent");
		assertEquals("SelfService_Transfer", call.getSessionData("call_disp_rpt"));
		assertEquals("5000", call.getSessionData("call_transferNumber_rpt"));
		StdRpt1.callDisposition_SetClosed(call, "AfterHours");
		assertEquals("SelfService_Closed", call.getSessionData("call_disp_rpt"));
		assertEquals("AfterHours_Closed", call.getSessionData("call_destinationCode_rpt"));

		// A fresh call with no self-service gets a bare "Closed" and the reason unchanged.
		CallStartAPI other = new CallStartAPI(new ApplicationAPI("Rpt"), new HashMap<String, Object>());
		StdRpt1.callDisposition_SetClosed(other, "StoreClosed");
		assertEquals("Closed", other.getSessionData("call_disp_rpt"));
		assertEquals("StoreClosed", other.getSessionData("call_destinationCode_rpt"));
		// Null number and reason still set "Transfer", with destination code "undefined".
		StdRpt1.callDisposition_SetTransfer(other, null, null);
		assertEquals("Transfer", other.getSessionData("call_disp_rpt"));
		assertEquals("undefined", other.getSessionData("call_destinationCode_rpt"));
	}

	@Test
	void fixElementName() {
		// Trailing digits are removed, along with a single underscore or hyphen before them; a
		// name of only digits becomes empty, and null passes through.
		assertEquals("Menu", StdRpt1.fixElementName("Menu_01"));
		assertEquals("Get Acct", StdRpt1.fixElementName("Get Acct-3"));
		assertEquals("Step", StdRpt1.fixElementName("Step2"));
		assertEquals("", StdRpt1.fixElementName("123"));
		assertNull(StdRpt1.fixElementName(null));
	}

	@Test
	void setTransactionDefaults() throws Exception {
		StdRpt1.transaction_Clear(call);
		// The name is trimmed, a null result becomes "undefined", a null duration1 becomes 0, and
		// "12.9" becomes 12.
		StdRpt1.setTransaction(call, " Lookup ", null, null, "12.9");
		assertEquals("Lookup^undefined^0^12", call.getSessionData("call_transaction_rpt"));

		StdRpt1.transaction_Clear(call);
		// An empty name becomes "undefined", a non-numeric duration1 becomes 0, and a null
		// duration2 is taken from the time since the clear.
		StdRpt1.setTransaction(call, "", "OK", "x", null);
		String[] f = ((String) call.getSessionData("call_transaction_rpt")).split("\\^");
		assertEquals("undefined OK 0", f[0] + " " + f[1] + " " + f[2]);
		assertTrue(Long.parseLong(f[3]) >= 0, "duration2 defaults to the time since the clear");

		// Without a fresh clear, a warning is logged and duration2 is reported as 0.
		String log = Cvp.out(() -> StdRpt1.setTransaction(call, "Again", "OK", "1", null));
		assertEquals("Again^OK^1^0", call.getSessionData("call_transaction_rpt"));
		assertTrue(log.contains("not been cleard or initialized (timer)"));
	}
}
