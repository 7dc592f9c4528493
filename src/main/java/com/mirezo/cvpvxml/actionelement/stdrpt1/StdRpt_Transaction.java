/*
 * Records a reporting transaction (name, result code and two durations) as a Composer action
 * element, in a mode chosen by the Mode setting. EXPLICIT takes all four values from settings and
 * requires each to be non-blank. AUTO derives them from the element that ran just before this one,
 * using the element and exit-state histories and that element's element data. CLEAR calls the
 * StdRpt1 reset. doAction validates, dispatches to StdRpt1 and reports every outcome, including
 * failures, through addToLog.
 */
package com.mirezo.cvpvxml.actionelement.stdrpt1;

import com.audium.server.session.ActionElementData;
import com.audium.server.session.ReadOnlyList;
import com.audium.server.voiceElement.ActionElementBase;
import com.audium.server.voiceElement.Dependency;
import com.audium.server.voiceElement.ElementData;
import com.audium.server.voiceElement.ElementException;
import com.audium.server.voiceElement.ElementInterface;
import com.audium.server.voiceElement.Setting;
import com.audium.server.xml.ActionElementConfig;

import java.util.Date;


public class StdRpt_Transaction extends ActionElementBase implements ElementInterface {
	
/**
 * Mode values matched exactly, after trimming, against the Mode setting in doAction.
 */
private final static String ELEMENT_MODE_AUTO = "AUTO";
private final static String ELEMENT_MODE_CLEAR = "CLEAR";
private final static String ELEMENT_MODE_EXPLICIT = "EXPLICIT";

	private static final String Version = "1.2";
	public String getElementName()
	{
		// Strips the package, e.g. "com.mirezo.cvpvxml.actionelement.stdrpt1.StdRpt_Transaction"
		// becomes "StdRpt_Transaction".
		return this.getClass().getName().substring(this.getClass().getName().lastIndexOf('.') + 1, this.getClass().getName().length());
	}
	
	/** Returns the name of the folder to display this element under in Composer.
	 * Subfolders are delimited by slashes.  For example, a folder Audium and a
	 * subfolder System would be displayed as "Audium/System".
	 */
	public String getDisplayFolderName()
	{

		return "Toolkit/StdRporting";
		
	}
	public String getDescription()
	{
		String description = "Records the transaction name, result code and duration1 and duration2.\n"
			+ "The previous element's name is used as the transaction name when using auto mode, \n"
			+ "as well as duration1 and duration2 element data of that element. \n"			
			+ "Also, if resultCode is defined as element data in the previous element, then it is used\n"
			+ "instead of the exit state name.\n"
			+ "In explicit mode all information needs to be supplied.\n"
			+ "Use the clear command to reset before every invocation. \n"
			+ Version + "\n" + this.getClass().getName();
		return description;
	}
	
	public Setting[] getSettings()
			throws ElementException
	{
		// Five slots, one per setting below, filled in order through si; a sixth setting needs a
		// larger array.
		Setting settings[] = new Setting[5];
		int si = 0;

		settings[si] = new Setting("Mode", "Mode", "Operational mode for this element.\nCLEAR - Resets this element, \nAUTO - Use previous element info, \nEXPLICIT - User provided", true, true, true, new String[] { ELEMENT_MODE_CLEAR, ELEMENT_MODE_AUTO, ELEMENT_MODE_EXPLICIT});
		// AUTO is the default, so an unconfigured element reports on the element placed before it.
		settings[si].setDefaultValue(ELEMENT_MODE_AUTO);
		si++;	
		
		// All four value settings share this dependency, so they apply only when Mode is EXPLICIT
		// and are ignored in AUTO mode.
		Dependency dependencyExplicit[] = new Dependency[] { new Dependency("Mode", ELEMENT_MODE_EXPLICIT, 1)};
		
		settings[si] = new Setting( "Name", "Name", "Name of the transaction  to be captured in the reporting database", true, true, true, 3);
		settings[si].setDependencies(dependencyExplicit);
		si++;	
		
		settings[si] = new Setting( "ResultCode", "ResultCode", "Result code value for this transaction to be captured in the reporting database.", true, true, true, 3);
		settings[si].setDependencies(dependencyExplicit);
		si++;	
		
		// Durations stay strings here and in doAction; nothing in this class checks that they are
		// integers.
		settings[si] = new Setting( "Duration1", "Duration1", "Duration1 to be be captured in the reporting database. This should be an integer value (miliseconds)", true, true, true, 3);
		settings[si].setDependencies(dependencyExplicit);
		si++;
		
		settings[si] = new Setting( "Duration2", "Duration2", "Duration2 to be be captured in the reporting database. This should be an integer value (miliseconds)", true, true, true, 3);
		settings[si].setDependencies(dependencyExplicit);
		si++;
		
		return settings;
	}
	public ElementData[] getElementData()
			throws ElementException
	{
		// No element data is declared for this element.
		return null;
	}
	
	public void doAction(String dialogState, ActionElementData actionElementData) throws ElementException{ 
		
		Date dt = new Date();
		long t1 = dt.getTime();

		try
		{
			actionElementData.addToLog("DEBUG", "Version=" + Version);
			ActionElementConfig settings = actionElementData.getActionElementConfig();
			
			// Get the Mode setting
			String mode = settings.getSettingValue("Mode", actionElementData);
			mode = (mode == null) ? "" : mode.trim();
			
				// Defaults for values the mode does not supply; AUTO overwrites resultCode and
				// both durations, while CLEAR uses none of them.
				String transactionElementName = "";
		      
				String resultCode = "NA";
				String duration1 = "0";
				String duration2 = "0";

				if (mode.equals(ELEMENT_MODE_EXPLICIT))
				{
					transactionElementName = settings.getSettingValue("Name", actionElementData);
					resultCode = settings.getSettingValue("ResultCode", actionElementData);
					duration1 = settings.getSettingValue("Duration1", actionElementData);
					duration2 = settings.getSettingValue("Duration2", actionElementData);										

					// Null settings become empty strings so the checks below treat missing and
					// blank values alike.
					transactionElementName = (transactionElementName == null) ? "" : transactionElementName.trim();
					resultCode = (resultCode == null) ? "" : resultCode.trim();
					duration1 = (duration1 == null) ? "" : duration1.trim();
					duration2 = (duration2 == null) ? "" : duration2.trim();
				}

				// The four EXPLICIT checks run in the order name, result code, duration1,
				// duration2; the first blank one is logged and the method returns without
				// recording anything or logging the elapsed time.
				if (mode.equals(ELEMENT_MODE_EXPLICIT) && (transactionElementName.equals("")))
	            {
	                actionElementData.addToLog("ERROR", "In Explicit mode need to provide a value for transaction name.");
	                return;
	            }

				if (mode.equals(ELEMENT_MODE_EXPLICIT) && (resultCode.equals("")))
	            {
	                actionElementData.addToLog("ERROR", "In Explicit mode need to provide a value for result code.");
	                return;
	            }

				if (mode.equals(ELEMENT_MODE_EXPLICIT) && (duration1.equals("")))
				{
	                actionElementData.addToLog("ERROR", "In Explicit mode need to provide a value for duration1.");
	                return;
	            }

				if (mode.equals(ELEMENT_MODE_EXPLICIT) && (duration2.equals("")))
				{
	                actionElementData.addToLog("ERROR", "In Explicit mode need to provide a value for duration2.");
	                return;
	            }

				// CLEAR mode
				if (mode.equals(ELEMENT_MODE_CLEAR)) {
					// CLEAR resets through StdRpt1 and reads no settings.
					com.mirezo.stdrpt1.StdRpt1.transaction_Clear(actionElementData);

				// EXPLICIT mode
				}	else if (mode.equals(ELEMENT_MODE_EXPLICIT)) {
					com.mirezo.stdrpt1.StdRpt1.setTransaction(actionElementData, 
									transactionElementName, resultCode, duration1, duration2);

				// AUTO mode
				}	else if (mode.equals(ELEMENT_MODE_AUTO)) {

					// get last exit state
					ReadOnlyList rol = actionElementData.getExitStateHistory();
					// Used as the result code when the previous element stored no resultCode
					// element data.
					String lastExitState = rol.lastElement();

					// get last element name using the history list (backup by 1 location because the
					// history list also includes this element)
					rol = actionElementData.getElementHistory();
					// Example: with element history [Start, Menu_01, StdRpt_Transaction_01], size
					// is 3 and get(1) returns "Menu_01".
					String lastElementName = rol.get(rol.size()-2);
					
					if ((lastElementName != null) && (!lastElementName.equals(""))) {
		            	// The fixed name is what gets recorded, while the raw lastElementName is
		            	// still used below to look up that element's element data.
		            	String lastElementNameFixed = com.mirezo.stdrpt1.StdRpt1.fixElementName(lastElementName);

						if ((lastExitState != null) && (!lastExitState.equals(""))) {

							// Both durations are passed on exactly as the previous element's
							// element data returns them.
							duration1 = actionElementData.getElementData(lastElementName,"duration1");
							duration2 = actionElementData.getElementData(lastElementName,"duration2");	
							resultCode = actionElementData.getElementData(lastElementName, "resultCode");
							// A resultCode element data value on the previous element wins over
							// the exit state; e.g. a resultCode of "NOMATCH" is recorded even if
							// that element exited through "done".
							if (resultCode == null)
							{
									resultCode = lastExitState;
							}
							
							com.mirezo.stdrpt1.StdRpt1.setTransaction(actionElementData, 
									lastElementNameFixed, resultCode, duration1, duration2);

						} else {
		                    // Nothing is recorded in this case; the log points to the element's
		                    // placement in the flow as the cause.
		                    actionElementData.addToLog("ERROR", "Last Exist state is null or empty. Check the placement of element.");
						}

					} else {
                         actionElementData.addToLog("ERROR", "Last element not found. Check the placement of element.");
					}

				// anything else is an error state
				} else {
					actionElementData.addToLog("ERROR", "Unknown element mode specified.");
				}

			// get end time
			dt = new Date();
			long t2 = dt.getTime();
			actionElementData.addToLog("DEBUG", "Time=" + (t2 - t1) + "ms");
		}
		
		catch (Exception e)
		{
			// As in the Error block below, failures are logged with the elapsed time and not
			// rethrown, so the call continues.
			actionElementData.addToLog("ERROR", "Exception='" + e.toString() + "'");
		
			// get end time
			dt = new Date();
			long t2 = dt.getTime();
			actionElementData.addToLog("ERROR", "Time=" + (t2 - t1) + "ms");
		}
		
		catch (Error err)
		{
			actionElementData.addToLog("ERROR", "Error='" + err.toString() + "'");
		
			dt = new Date();
			long t2 = dt.getTime();
			actionElementData.addToLog("ERROR", "Time=" + (t2 - t1) + "ms");
		}
	}
}
