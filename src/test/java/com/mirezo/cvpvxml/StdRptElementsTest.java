package com.mirezo.cvpvxml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.audium.server.global.ApplicationAPI;
import com.audium.server.session.CallStartAPI;
import com.audium.server.session.VoiceElementData;
import com.audium.server.xml.VoiceElementConfig;
import com.mirezo.Cvp;
import com.mirezo.cvpvxml.actionelement.MappingTable;
import com.mirezo.cvpvxml.actionelement.stdrpt1.StdRpt_CallerInput;
import com.mirezo.cvpvxml.actionelement.stdrpt1.StdRpt_Error;
import com.mirezo.cvpvxml.actionelement.stdrpt1.StdRpt_SetApplicationGroup;
import com.mirezo.cvpvxml.actionelement.stdrpt1.StdRpt_SetCallDisposition;
import com.mirezo.cvpvxml.actionelement.stdrpt1.StdRpt_Transaction;
import com.mirezo.cvpvxml.voiceelement.stdrpt1.StdRpt_Form;
import com.mirezo.stdrpt1.StdRpt1;

import java.util.HashMap;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import standin.VxmlServer;

/** The call reporting elements, as the server calls them. */
class StdRptElementsTest {

	/**
	 * A call with no incoming session data; JUnit's default per-method lifecycle gives each test
	 * its own instance, so records never carry over between tests.
	 */
	private final CallStartAPI call = new CallStartAPI(new ApplicationAPI("Rpt"), new HashMap<String, Object>());

	/** The record without its last field, the elapsed milliseconds. */
	private String record(String key) {
		// A missing key leaves r null and throws; a record with no caret makes lastIndexOf return
		// -1 and substring throw.
		String r = (String) call.getSessionData(key);
		// Dropping the last field removes the part that changes from run to run; for example,
		// "Menu^2^dtmf^1^0^17" becomes "Menu^2^dtmf^1^0".
		return r.substring(0, r.lastIndexOf('^'));
	}

	private void form(String name, Hashtable<String, String> result, String... settings) throws Exception {
		// Settings come as name/value pairs, and result is the element data the form is taken to
		// have collected.
		VxmlServer.runElement(call, name, StdRpt_Form.class.getName(), Cvp.settings(settings), result);
	}

	@Test
	void callerInput() throws Exception {
		// With reporting turned off on the form, only the CallerInput run that follows writes the
		// record for it.
		Cvp.run(call, "StdRpt_CallerInput_01", StdRpt_CallerInput.class, "Mode", "CLEAR");
		form("Menu_01", Cvp.result("exit_state", "done", "value", "2", "inputmode", "dtmf", "collect_nomatch_count", "1", "collect_noinput_count", "0"),
				"EnableReporting", "NO");
		// Runs with no Mode, so it reports the form before it: "Menu_01" loses its suffix to give
		// "Menu", and the raw value 2, dtmf and the counts 1 and 0 follow.
		Cvp.run(call, "StdRpt_CallerInput_02", StdRpt_CallerInput.class, "ExcludeInterpretations", "NO");
		assertEquals("Menu^2^dtmf^1^0", record("call_applabel_rpt"), "AUTO reports the form before it");

		Cvp.run(call, "StdRpt_CallerInput_03", StdRpt_CallerInput.class, "Mode", "CLEAR");
		// An explicit record with no input mode gives NA in the third field.
		Cvp.run(call, "StdRpt_CallerInput_04", StdRpt_CallerInput.class, "Mode", "EXPLICIT", "Name", "Acct", "Type", "MaxNoMatch",
				"nmCount", "3", "niCount", "1");
		assertEquals("Acct^MaxNoMatch^NA^3^1", record("call_applabel_rpt"));

		// A blank name is refused; Cvp.out captures the printed log so the message can be checked.
		String log = Cvp.out(() -> Cvp.run(call, "StdRpt_CallerInput_05", StdRpt_CallerInput.class, "Mode", "EXPLICIT", "Name", " ",
				"Interpretation", "1", "InputMode", "dtmf"));
		assertTrue(log.contains("In Explicit mode need to provide a value for element name."));
		// The refused run left the previous explicit record in place.
		assertEquals("Acct^MaxNoMatch^NA^3^1", record("call_applabel_rpt"));
	}

	@Test
	void error() throws Exception {
		Cvp.run(call, "StdRpt_Error_01", StdRpt_Error.class, "Mode", "CLEAR");
		// CLEAR puts "DEFAULT" in the error record before anything else is reported.
		assertEquals("DEFAULT", call.getSessionData("call_error_rpt"));
		Cvp.run(call, "HostLookup_02", MappingTable.class, "key1", "x");
		// With no Mode, it reports the element before it, "HostLookup_02", stripped to
		// "HostLookup".
		Cvp.run(call, "StdRpt_Error_02", StdRpt_Error.class);
		assertEquals("HostLookup", call.getSessionData("call_error_rpt"));
		// An explicit error value is trimmed, so " Timeout " is stored as "Timeout".
		Cvp.run(call, "StdRpt_Error_03", StdRpt_Error.class, "Mode", "EXPLICIT", "Error", " Timeout ");
		assertEquals("Timeout", call.getSessionData("call_error_rpt"));
	}

	@Test
	void setApplicationGroup() throws Exception {
		Cvp.run(call, "Group_01", StdRpt_SetApplicationGroup.class, "ApplicationGroupName", " Banking ");
		// The group name is stored trimmed under "CFG".
		assertEquals("Banking", call.getSessionData("CFG"));
		// An empty name logs a message and keeps "Banking".
		String log = Cvp.out(() -> Cvp.run(call, "Group_02", StdRpt_SetApplicationGroup.class, "ApplicationGroupName", ""));
		assertTrue(log.contains("Application group name is not set."));
		assertEquals("Banking", call.getSessionData("CFG"));
	}

	@Test
	void setCallDisposition() throws Exception {
		Cvp.run(call, "Disp_01", StdRpt_SetCallDisposition.class, "Mode", "CLEAR");
		// CLEAR sets the s_ssc_t__22 counter to "0".
		assertEquals("0", call.getSessionData("s_ssc_t__22"));
		Cvp.run(call, "Disp_02", StdRpt_SetCallDisposition.class, "AutomatedTaskName", "Balance");
		assertEquals("SelfService", call.getSessionData("call_disp_rpt"));
		// Closing after self-service adds "_Closed" to the disposition, and the reason plus
		// "_Closed" becomes the destination code.
		Cvp.run(call, "Disp_03", StdRpt_SetCallDisposition.class, "Mode", "CLOSED", "ClosedReason", "Holiday");
		assertEquals("SelfService_Closed", call.getSessionData("call_disp_rpt"));
		assertEquals("Holiday_Closed", call.getSessionData("call_destinationCode_rpt"));
		// A transfer without a reason is refused, and the disposition stays as it was.
		String log = Cvp.out(() -> Cvp.run(call, "Disp_04", StdRpt_SetCallDisposition.class, "Mode", "TRANSFER", "TransferNumber", "5000"));
		assertTrue(log.contains("Transfer reason not provided."));
		assertEquals("SelfService_Closed", call.getSessionData("call_disp_rpt"));
	}

	@Test
	void transaction() throws Exception {
		Cvp.run(call, "Txn_01", StdRpt_Transaction.class, "Mode", "CLEAR");
		// The lookup for "x" is expected to miss, and the next run reports that miss as NOTFOUND.
		Cvp.run(call, "Lookup_02", MappingTable.class, "key1", "x");
		Cvp.run(call, "Txn_03", StdRpt_Transaction.class);
		// Only the start is compared because the last field, a duration, varies from run to run.
		assertTrue(((String) call.getSessionData("call_transaction_rpt")).startsWith("Lookup^NOTFOUND^0^"), "AUTO reports the element before it");

		Cvp.run(call, "Txn_04", StdRpt_Transaction.class, "Mode", "CLEAR");
		// Durations become whole numbers, so "7.5" is recorded as 7.
		Cvp.run(call, "Txn_05", StdRpt_Transaction.class, "Mode", "EXPLICIT", "Name", "Pay", "ResultCode", "OK", "Duration1", "5", "Duration2", "7.5");
		assertEquals("Pay^OK^5^7", call.getSessionData("call_transaction_rpt"));
	}

	@Test
	void form() throws Exception {
		// Exit "done" with confidence 100 is reported as "Success" with dtmf, even though the
		// result has no inputmode.
		form("Menu_01", Cvp.result("exit_state", "done", "value", "4", "confidence", "100", "collect_nomatch_count", "0", "collect_noinput_count", "1"));
		assertEquals("Menu^Success^dtmf^0^1", record("call_applabel_rpt"));
		// A reported form removes the dialog-in-progress flag.
		assertFalse(call.getAllSessionData().containsKey("s__1212_DialogInProgress"));

		// Exit "max_noinput" gives "MaxNoInput" with input mode NA.
		form("Pin_02", Cvp.result("exit_state", "max_noinput", "collect_nomatch_count", "0", "collect_noinput_count", "3"));
		assertEquals("Pin^MaxNoInput^NA^0^3", record("call_applabel_rpt"));

		// With EnableReporting=NO, the setting is logged and the previous record stays in place.
		String log = Cvp.out(() -> form("Acct_03", Cvp.result("exit_state", "done", "value", "9"), "EnableReporting", "NO"));
		assertTrue(log.contains("Setting EnableReporting=NO"));
		assertEquals("Pin^MaxNoInput^NA^0^3", record("call_applabel_rpt"));
	}

	@Test
	void callerInputDataWithMaxRetry() throws Exception {
		// Drives StdRpt1 directly with a voice element's data, so the retry counts are read from
		// that element's own data.
		VoiceElementData ved = new VoiceElementData(call, "Survey_03", new VoiceElementConfig(new HashMap<String, String[]>()));
		ved.setElementData("collect_nomatch_count", "1");
		ved.setElementData("collect_noinput_count", "2");
		StdRpt1.callerInput_Clear(ved);
		// Exit "max_retry" is reported as "MaxRetry", with NA mode and the counts 1 and 2.
		StdRpt1.set_callerInputDataWithMaxRetry(ved, true, null, "max_retry");
		assertEquals("Survey^MaxRetry^NA^1^2", record("call_applabel_rpt"));
	}
}
