/*
 * Records how a call ended, as a Composer action element whose Mode setting selects self-service,
 * transfer, closed or clear. getSettings declares Mode plus four mode-specific settings, each tied
 * to its mode through a Dependency on Mode. doAction reads and trims the settings for the chosen
 * mode and validates them. It then passes the values to the matching StdRpt1 call. It keeps no
 * state between calls, and every outcome, including validation failures and exceptions, is
 * reported only through addToLog.
 */
package com.mirezo.cvpvxml.actionelement.stdrpt1;

import com.audium.server.session.ActionElementData;
import com.audium.server.voiceElement.ActionElementBase;
import com.audium.server.voiceElement.Dependency;
import com.audium.server.voiceElement.ElementData;
import com.audium.server.voiceElement.ElementException;
import com.audium.server.voiceElement.ElementInterface;
import com.audium.server.voiceElement.Setting;
import com.audium.server.xml.ActionElementConfig;

import java.util.Date;

public class StdRpt_SetCallDisposition extends ActionElementBase implements ElementInterface 
{
	
/**
 * Mode values used both in the Mode setting's allowed values and in the exact string comparisons
 * in doAction, so a configured value must match one of these after trimming.
 */
private final static String ELEMENT_MODE_SELF_SERVICE = "SELF_SERVICE";
private final static String ELEMENT_MODE_TRANSFER = "TRANSFER";
private final static String ELEMENT_MODE_CLOSED = "CLOSED";
private final static String ELEMENT_MODE_CLEAR = "CLEAR";

	/**
	 * Written to the DEBUG log at the start of every doAction and appended to the description
	 * text.
	 */
	private static final String Version = "1.2";
	public String getElementName()
	{
		// Strips the package, e.g.
		// "com.mirezo.cvpvxml.actionelement.stdrpt1.StdRpt_SetCallDisposition" becomes
		// "StdRpt_SetCallDisposition".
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
		// The version and fully qualified class name are appended after the text, so the Composer
		// description shows which version of the element is in use.
		String description = "Records the call dispositon. There are 3 types of dispositions, Self-Service, Transfer and Closed. \n"
			+"Self-Service marks a call as completing a self-service function per VUI definition.\n"
			+"Transfer marks a call as being transfered with transfer details. \n"
			+"Closed marks a call when a closed message is expected to be played and disconnected.\n"
			+ Version + "\n" + this.getClass().getName();
		return description;
	}
	
	public Setting[] getSettings()
			throws ElementException
	{
		// Exactly five slots, filled in order through si; adding a setting means raising this
		// size, or the extra assignment throws ArrayIndexOutOfBoundsException.
		Setting settings[] = new Setting[5];
		int si = 0;

		settings[si] = new Setting("Mode", "Mode", "Operational mode for this element.\nSelf-Service - Marks a call as completing a self-service function, \nTransfer - marks a call as completing a transfer, \nClosed - Marks a call when a close message is played.\nCLEAR - Resets this element.", true, true, true, new String[] { ELEMENT_MODE_SELF_SERVICE, ELEMENT_MODE_TRANSFER, ELEMENT_MODE_CLOSED, ELEMENT_MODE_CLEAR });
		// With no explicit choice the element runs in SELF_SERVICE mode.
		settings[si].setDefaultValue(ELEMENT_MODE_SELF_SERVICE);
		si++;	
		
		// Ties AutomatedTaskName to Mode being SELF_SERVICE; the transfer and closed dependencies
		// below tie their settings to their own modes the same way.
		Dependency dependencySelfService[] = new Dependency[] { new Dependency("Mode", ELEMENT_MODE_SELF_SERVICE, 1)};
		
		settings[si] = new Setting( "AutomatedTaskName", "AutomatedTaskName", "Name of the automated task to be captured in the reporting database.", true, true, true, 3);
		settings[si].setDependencies(dependencySelfService);
		si++;	
		
		Dependency dependencyTransfer[] = new Dependency[] { new Dependency("Mode", ELEMENT_MODE_TRANSFER, 1)};
		// Unlike TransferReason, this value is not checked in doAction, so a transfer can be
		// recorded with an empty number.
		settings[si] = new Setting( "TransferNumber", "TransferNumber", "Transfer Number used if known to be captured in the reporting database.", false, true, true, 3);
		settings[si].setDependencies(dependencyTransfer);
		si++;
		
		settings[si] = new Setting( "TransferReason", "TransferReason", "Transfer reason, for exmple the value of appLabel to be captured in the reporting database.", true, true, true, 3);
		settings[si].setDependencies(dependencyTransfer);
		si++;
	
		Dependency dependencyClosed[] = new Dependency[] { new Dependency("Mode", ELEMENT_MODE_CLOSED, 1)};
		
		settings[si] = new Setting( "ClosedReason", "ClosedReason", "Closed reason, for exmple the value of appLabel be captured in the reporting database. The word \"_Closed\" will be appended this label.", true, true, true, 3);
		settings[si].setDependencies(dependencyClosed);
		si++;
		
		return settings;
	}
	public ElementData[] getElementData()
			throws ElementException
	{
		// No element data is declared for this element.
		return null;
	}
	
	public void doAction(String dialogState, ActionElementData actionElementData) throws ElementException
	{ 
		
		// t1 marks the start; the elapsed time is logged at DEBUG on success and at ERROR in both
		// catch blocks, but not when a validation step returns early.
		Date dt = new Date();
		long t1 = dt.getTime();

		try
		{
			actionElementData.addToLog("DEBUG", "Version=" + Version);
			ActionElementConfig settings = actionElementData.getActionElementConfig();
			
			// Get the Mode setting
			String mode = settings.getSettingValue("Mode", actionElementData);
			// A missing Mode becomes an empty string, which matches no mode and ends in the
			// "Unknown element mode" log below.
			mode = (mode == null) ? "" : mode.trim();
			
	        // Defaults for values the current mode does not read; only the value belonging to the
	        // chosen mode is replaced.
	        String automatedTaskName = "NA";
	        String transferNumber = "NA";
	        String transferReason = "NA";
	        String closedReason = "Closed";
				
	        //check for required settings based on mode
	        if (mode.equals(ELEMENT_MODE_SELF_SERVICE))
	        {
	        	automatedTaskName = settings.getSettingValue("AutomatedTaskName", actionElementData);
	        	automatedTaskName = (automatedTaskName == null) ? "" : automatedTaskName.trim();
	            if (automatedTaskName.equals("")) 
	            {
	                actionElementData.addToLog("ERROR", "Automated task name is not provided.");
	                return;
	            }
	        }	
	        if (mode.equals(ELEMENT_MODE_TRANSFER))
	        {
	        	transferNumber = settings.getSettingValue("TransferNumber", actionElementData);
	        	transferReason = settings.getSettingValue("TransferReason", actionElementData);
	        	// TransferNumber may end up empty here; only TransferReason is required.
	        	transferNumber = (transferNumber == null) ? "" : transferNumber.trim();
	        	transferReason = (transferReason == null) ? "" : transferReason.trim();
	        	if (transferReason.equals("")) 
	            {
	                actionElementData.addToLog("ERROR", "Transfer reason not provided.");
	                return;
	           }
	        }
	        if (mode.equals(ELEMENT_MODE_CLOSED))
	        {
	        	closedReason = settings.getSettingValue("ClosedReason", actionElementData);
	        	closedReason = (closedReason == null) ? "" : closedReason.trim();
	        	if (closedReason.equals("")) 
	        	{
	                actionElementData.addToLog("ERROR", "Closed reason not provided.");
	                return;
	            }
	        }
	        
	        // SELF_SERVICE mode
	        if (mode.equals(ELEMENT_MODE_SELF_SERVICE)) 
	        {
				// Reached only after validation passed; each branch hands the trimmed values to
				// the StdRpt1 call for that mode, and CLEAR reads no settings.
				com.mirezo.stdrpt1.StdRpt1.callDisposition_SetSelfService(actionElementData, automatedTaskName);
			}	
			// TRANSFER mode
			else if (mode.equals(ELEMENT_MODE_TRANSFER)) 
			{
				com.mirezo.stdrpt1.StdRpt1.callDisposition_SetTransfer(actionElementData, transferNumber, transferReason);
			}			
			// CLOSED mode
			else if (mode.equals(ELEMENT_MODE_CLOSED)) 
			{
				com.mirezo.stdrpt1.StdRpt1.callDisposition_SetClosed(actionElementData, closedReason);
			}
			// CLEAR mode
			else if (mode.equals(ELEMENT_MODE_CLEAR))
			{
				com.mirezo.stdrpt1.StdRpt1.callDisposition_Clear(actionElementData);	
			}
			
			// anything else is an error state
			else
		    	{
				// Any other mode value, including an empty one, is only logged; no StdRpt1 call is
				// made.
				actionElementData.addToLog("ERROR", "Unknown element mode specified.");
		    	}
	
			// get end time
			dt = new Date();
			long t2 = dt.getTime();
			actionElementData.addToLog("DEBUG", "Time=" + (t2 - t1) + "ms");
		}
		
		catch (Exception e)
		{
			// Exceptions are logged rather than rethrown, so a reporting failure does not stop the
			// call flow; the Error block below does the same for Errors.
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
