/*
 * Call-end hook that passes the whole CallEndAPI to StdRpt1.rptEndOfCall; any AudiumException it
 * throws propagates to the caller.
 */
package com.mirezo.cvpvxml.app.callstartend.stdrpt1;

import com.audium.server.AudiumException;
import com.audium.server.proxy.EndCallInterface;
import com.audium.server.session.CallEndAPI;
import com.mirezo.stdrpt1.StdRpt1;

/**
 * 
 * Writes the end-of-call report through StdRpt1.
 *
 */
public class EndCallRpt implements EndCallInterface {

	public void onEndCall( CallEndAPI data )throws AudiumException {
		StdRpt1.rptEndOfCall(data);
	}

}
