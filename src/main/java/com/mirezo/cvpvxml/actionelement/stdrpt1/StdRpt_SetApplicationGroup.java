/*
 * Sets the application group name used for reporting through StdRpt1. The single setting,
 * ApplicationGroupName, is read and trimmed, then passed to setApplicationGroupName. When it is
 * missing or blank, an error is logged and nothing is set. Each run logs the version, and elapsed
 * time is logged on completion or failure.
 */
package com.mirezo.cvpvxml.actionelement.stdrpt1;

import com.audium.server.session.ActionElementData;
import com.audium.server.voiceElement.ActionElementBase;
import com.audium.server.voiceElement.ElementData;
import com.audium.server.voiceElement.ElementException;
import com.audium.server.voiceElement.ElementInterface;
import com.audium.server.voiceElement.Setting;
import com.audium.server.xml.ActionElementConfig;
import com.mirezo.stdrpt1.StdRpt1;

import java.util.Date;

public class StdRpt_SetApplicationGroup extends ActionElementBase implements ElementInterface {
	// User friendly Name of the element
	public String getElementName() {
		// Yields the simple class name "StdRpt_SetApplicationGroup" by cutting at the last '.'.
		return(this.getClass().getName().substring(this.getClass().getName().lastIndexOf('.')+1,
												   this.getClass().getName().length()));
	}

	public String getDisplayFolderName() { 
		return "Toolkit/StdRporting"; 
	}

	// Notes about your Element
	public String getDescription() {
		StringBuilder sb = new StringBuilder();
		sb.append("Records the application group name for reprting purposes.\n");
		sb.append("The application group name is used group reporting data of\n");
		sb.append("multiple CVP Studio applications.\n");
		
		sb.append(Version + "\n");
		sb.append(this.getClass().getName());
		return(sb.toString());
	}

	/********************************************************************************************************/
	private final static String Version = "1.0"; 

	public Setting[] getSettings() throws ElementException {
		// The single setting is the group name; there is no Mode, so every run sets the name.
		Setting[] settings = new Setting[1];
		settings[0] = new Setting("ApplicationGroupName", "ApplicationGroupName","Application group name", true, true, true, 3);  
		return settings;
	}

	public ElementData[] getElementData() throws ElementException {
		// No element data is declared by this element.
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

			String ApplicationGroupName = "";

			ApplicationGroupName = config.getSettingValue("ApplicationGroupName", actionElementData);
			// A null value becomes "" and surrounding spaces are removed, so a value of only
			// spaces is rejected below.
			ApplicationGroupName = ApplicationGroupName==null?"":ApplicationGroupName.trim();

			if (ApplicationGroupName.equals("")) {
				actionElementData.addToLog("ERROR", "Application group name is not set.");
				// This return skips the elapsed time log.
				return;
			} 
			
			StdRpt1.setApplicationGroupName(actionElementData, ApplicationGroupName);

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
