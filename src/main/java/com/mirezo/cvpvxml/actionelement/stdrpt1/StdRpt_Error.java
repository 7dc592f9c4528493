/*
 * Records a call-level error name for reporting through StdRpt1, using the same three modes as the
 * other reporting elements. CLEAR calls applicationError_Clear, EXPLICIT reports the trimmed Error
 * setting, and AUTO reports the name of the element before this one in the element history, after
 * passing it through fixElementName. In AUTO the last exit state is only checked for presence and
 * is not itself reported. Every failure is logged rather than thrown, and completed runs log the
 * version and elapsed time.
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
import com.mirezo.stdrpt1.StdRpt1;

import java.util.Date;

public class StdRpt_Error extends ActionElementBase implements ElementInterface {
	// User friendly Name of the element
	public String getElementName() {
		// Yields the simple class name, "StdRpt_Error", by cutting at the last '.'.
		return(this.getClass().getName().substring(this.getClass().getName().lastIndexOf('.')+1,
												   this.getClass().getName().length()));
	}

	public String getDisplayFolderName() { 
		return "Toolkit/StdRporting"; 
	}

	// Notes about your Element
	public String getDescription() {
		StringBuilder sb = new StringBuilder();
		sb.append("Records the call level error such as bad fetch or no resource. \n");
		sb.append("The previous elements name is used when using auto mode, \n");
		sb.append("In explicit mode all information needs to be supplied.\n");
		sb.append("Use the clear command to reset before every invocation if counting errors.");
		sb.append(Version + "\n");
		sb.append(this.getClass().getName());
		return(sb.toString());
	}

	/********************************************************************************************************/

	// Modes
	private final static String ELEMENT_MODE_AUTO      = "AUTO";
	private final static String ELEMENT_MODE_CLEAR     = "CLEAR";
	private final static String ELEMENT_MODE_EXPLICIT  = "EXPLICIT";
	private final static String Version               = "1.0"; 

	public Setting[] getSettings() throws ElementException {
		// Only two settings exist: Mode, and Error, which depends on Mode being EXPLICIT.
		Setting[] settings = new Setting[2];
		Dependency[] dependencies;

		// Algorithm Mode
		settings[0] = new Setting("Mode","Mode","Operational mode for this element.\nCLEAR - Resets this element, \nAUTO - Use previous element info, \nEXPLICIT - User provided",true, true, true, new String[] {ELEMENT_MODE_CLEAR, ELEMENT_MODE_AUTO, ELEMENT_MODE_EXPLICIT});
		settings[0].setDefaultValue(ELEMENT_MODE_AUTO);
	
		dependencies = new Dependency[]{new Dependency("Mode", ELEMENT_MODE_EXPLICIT, 1)};
		settings[1] = new Setting("Error", "Error","Name of the error to be captured in the reporting database", true, true, true, 3);
		settings[1].setDependencies(dependencies);
		return settings;
	}

	public ElementData[] getElementData() throws ElementException {
		return null;
	}

	public void doAction(String actionName, ActionElementData actionElementData)
			throws ElementException {
		Date now = new Date();
		long start = now.getTime();
		try	{            
			actionElementData.addToLog("DEBUG", "Version=" + Version);
            
			ActionElementConfig config;
			config = actionElementData.getActionElementConfig(); 
			
			String errorName = "";
			String mode = "";
			
			mode = config.getSettingValue("Mode", actionElementData);
			// A missing Mode becomes "" and falls through to the "Unknown element mode" log.
			mode = mode==null?"":mode.trim();

			if (mode.equals(ELEMENT_MODE_EXPLICIT)) {
				errorName = config.getSettingValue("Error", actionElementData);
				errorName = errorName==null?"":errorName.trim();
			}
			
			// This check applies only in EXPLICIT mode, and a whitespace-only name counts as empty
			// after trimming. The return skips the elapsed time log.
			if (mode.equals(ELEMENT_MODE_EXPLICIT) && errorName.equals("")) {
               actionElementData.addToLog("ERROR", "In Explicit mode need to provide a value for the error name.");
               return;
			} 
            
			if (mode.equals(ELEMENT_MODE_CLEAR)) {
				StdRpt1.applicationError_Clear(actionElementData);
			} else if (mode.equals(ELEMENT_MODE_EXPLICIT)) {
				StdRpt1.setApplicationError(actionElementData,errorName);
			} else if (mode.equals(ELEMENT_MODE_AUTO)) {
				ReadOnlyList exitStateHistory = actionElementData.getExitStateHistory();
				String lastExitState = exitStateHistory.lastElement();
				
				ReadOnlyList elementHistory = actionElementData.getElementHistory();
				// Takes the entry one before the most recent in the element history.
				String lastElementName = elementHistory.get(elementHistory.size()-2);
				
				if (lastElementName == null || lastElementName.equals("")) {
	                 actionElementData.addToLog("ERROR", "Last element not found.");                     
				} else {
					// The fixed name overwrites the original here because no element data is read
					// afterward.
					lastElementName = StdRpt1.fixElementName(lastElementName);
					// The exit state only gates the report; its text is never used.
					if (lastExitState == null || lastExitState.equals("")) {
		                 actionElementData.addToLog("ERROR", "Last Exist state is null or empty. Check the placement of element.");  
					} else { 
						// The error recorded is the previous element's name, not its exit state.
						StdRpt1.setApplicationError(actionElementData, lastElementName);
					}
				}
			} else {
                 actionElementData.addToLog("ERROR", "Unknown element mode specified.");                     
			}		
			now = new Date();
			long end = now.getTime();
			actionElementData.addToLog("DEBUG", "Time=" + (end-start) + "ms");
		} catch (Exception ex)	{
			actionElementData.addToLog("ERROR", "Exception='" + ex.toString() + "'");
			now = new Date();
			long end = now.getTime();
			actionElementData.addToLog("ERROR", "Time=" + (end-start) + "ms");
		} catch (Error er){
			actionElementData.addToLog("ERROR", "Error='" + er.toString() + "'");
			now = new Date();
			long end = now.getTime();
			actionElementData.addToLog("ERROR", "Time=" + (end-start) + "ms");
		}
	}
}
