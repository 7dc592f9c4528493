package com.mirezo.cvpvxml.actionelement;

import com.audium.server.session.DecisionElementData;
import com.audium.server.voiceElement.DecisionElementBase;
import com.audium.server.voiceElement.ElementData;
import com.audium.server.voiceElement.ElementException;
import com.audium.server.voiceElement.ElementInterface;
import com.audium.server.voiceElement.ExitState;
import com.audium.server.voiceElement.Setting;
import com.audium.server.xml.DecisionElementConfig;
import com.mirezo.callrouting.RoutingAttribute;
import com.mirezo.callrouting.TransferTable;

import java.util.Date;

/**
 * Same lookup as GetRoutingAttribute, but a missing entry exits NOTFOUND and only caught failures
 * exit ERROR. It also declares the element data it writes.
 */
public class MappingTable extends DecisionElementBase implements ElementInterface {
	// Constants
    private final static String ERROR = "ERROR";
    private final static String SUCCESS = "SUCCESS";
    private final static String NOTFOUND = "NOTFOUND";
    private final static String Version = "1.0 - 10/18/2010 8am";

	// Constructor
	public MappingTable() {
		super();
	}

	/**
	 * Gets the element name.
	 *
	 * @return the name of the element
	 */
	public String getElementName() { 
		return this.getClass().getName().substring(this.getClass().getName().lastIndexOf('.') + 1, this.getClass().getName().length()); 
	}

	/**
	 * Gets the folder that the element is to be displayed in.
	 * The folders correspond the folders in Audium Composer.
	 *
	 * @return The folder name to display in
	 */
	public String getDisplayFolderName() { return "Toolkit"; }

	/**
	 * Gets the description of this element.
	 * This description is displayed in Audium Composer.
	 *
	 * @return a description of what this element does
	 */
	public String getDescription() {
		return "Gets the mapping table entry for the given keys from the mapping table\n" +
			"and stores it as element data (A, AT, attribute1, ... attribute10).\n" +
			Version + "\n" +
			this.getClass().getName(); 
	}
	
	/**
	 * Gets the list of all the settings for this element.
	 * This information is used to populate values in Audium Composer.
	 *
	 * @return the settings of this element
	 * 
	 * @exception ElementException 
	 */
	public Setting[] getSettings() throws ElementException {
		// Only key1 is required. key2 and key3 may be left unset.
		Setting[] settingArray = new Setting[3];

		// Name, Label, Description, Is Required
		settingArray[0] = new Setting("key1", "key1", "key1", true, true, true, 3);
		settingArray[1] = new Setting("key2", "key2", "key2", false, true, true, 3);
		settingArray[2] = new Setting("key3", "key3", "key3", false, true, true, 3);

		return(settingArray);
	}
	
	/**
	 * Gets the list of element data for this element.
	 * This information is used to populate values in Audium Composer.
	 *
	 * @return a list of element data
	 * 
	 * @exception ElementException 
	 */
	public ElementData[] getElementData() throws ElementException {
		// These twelve names must match the ones doDecision writes, so Composer lists exactly what
		// is set.
		ElementData[] ed = new ElementData[12];
		// Name, Description
		ed[0] = new ElementData("A", "Action");
		ed[1] = new ElementData("AT", "ActionType");
		ed[2] = new ElementData("attribute1", "attribute1");
		ed[3] = new ElementData("attribute2", "attribute2");
		ed[4] = new ElementData("attribute3", "attribute3");
		ed[5] = new ElementData("attribute4", "attribute4");
		ed[6] = new ElementData("attribute5", "attribute5");
		ed[7] = new ElementData("attribute6", "attribute6");
		ed[8] = new ElementData("attribute7", "attribute7");
		ed[9] = new ElementData("attribute8", "attribute8");
		ed[10] = new ElementData("attribute9", "attribute9");
		ed[11] = new ElementData("attribute10", "attribute10");

		return(ed);
	}
	
	/**
	 * Gets the list of exit states for this element.
	 * Exit states are used to complete the element and allow the scenario
	 * tool to advance or stop processing.
	 *
	 * @return a list of exit states
	 * 
	 * @exception ElementException 
	 */
	public ExitState[] getExitStates() throws ElementException {
		ExitState[] exitStateArray = new ExitState[3];

		// Name, Label, Description
		exitStateArray[0] = new ExitState(ERROR, ERROR, "An error occured.");
		exitStateArray[1] = new ExitState(SUCCESS, SUCCESS, "Success.");
		exitStateArray[2] = new ExitState(NOTFOUND, NOTFOUND, "Not found.");
		
		return(exitStateArray);
	}
	
	/**
	 * Looks up the mapping table entry for the configured keys and stores it
	 * as element data.
	 *
	 * @param name the name of the element
	 * @param eea the decision element data to use
	 *
	 * @return exit state name
	 *
	 * @exception ElementException 
	 */
	public String doDecision(String name, DecisionElementData eea) throws ElementException {
		Date dt = new Date(); // Start date
		long t1 = dt.getTime(); // Start time
		// ERROR is returned only when an Exception or Error is caught. Both the found and the
		// not-found paths overwrite it.
		String returnET = ERROR; // Default exit state
		
		try {	
			// Print our version
			eea.addToLog("DEBUG", "Version=" + Version);

			DecisionElementConfig dec = eea.getDecisionElementConfig();

			// Get all the necessary settings
			String key1 = dec.getSettingValue("key1", eea);
			String key2 = dec.getSettingValue("key2", eea);
			String key3 = dec.getSettingValue("key3", eea);

			// Trim the spaces 
			key1 = (key1 == null ? "" : key1.trim());
			key2 = (key2 == null ? "" : key2.trim());
			key3 = (key3 == null ? "" : key3.trim());

			// Default values
			eea.setElementData("A", "Undef");
			eea.setElementData("AT", "ICMRoute");
			eea.setElementData("attribute1", "");
			eea.setElementData("attribute2", "");
			eea.setElementData("attribute3", "");
			eea.setElementData("attribute4", "");
			eea.setElementData("attribute5", "");
			eea.setElementData("attribute6", "");
			eea.setElementData("attribute7", "");
			eea.setElementData("attribute8", "");
			eea.setElementData("attribute9", "");
			eea.setElementData("attribute10", "");

			// The mapping table is taken from the application data
			Object transferObject = eea.getApplicationAPI().getApplicationData("_$TransferTable");
			RoutingAttribute routingAttribute = TransferTable.getRoutingAttribute(key1, key2, key3, transferObject);

			// Not-found is a normal outcome here, not ERROR, so callers can branch on it
			// separately.
			if(routingAttribute == null) {
				returnET = NOTFOUND;	
			} else {
				eea.setElementData("A", routingAttribute.action);
				eea.setElementData("AT", routingAttribute.actionType);

				eea.setElementData("attribute1", routingAttribute.attribute1);
				eea.setElementData("attribute2", routingAttribute.attribute2);
				eea.setElementData("attribute3", routingAttribute.attribute3);
				eea.setElementData("attribute4", routingAttribute.attribute4);
				eea.setElementData("attribute5", routingAttribute.attribute5);

				eea.setElementData("attribute6", routingAttribute.attribute6);
				eea.setElementData("attribute7", routingAttribute.attribute7);
				eea.setElementData("attribute8", routingAttribute.attribute8);
				eea.setElementData("attribute9", routingAttribute.attribute9);
				eea.setElementData("attribute10", routingAttribute.attribute10);

				returnET = SUCCESS;	
			}

			// End the time measurement
			dt = new Date();
			long t2 = dt.getTime(); // End time
			eea.addToLog("DEBUG", "Time=" + (t2 - t1) + "ms");

			// Return the exit state
			return returnET;

		} catch (Exception e) {
			eea.addToLog("ERROR", "Exception='" + e.toString() + "'"); 
			// End the time measurement
			dt = new Date();
			long t2 = dt.getTime(); // End time
			eea.addToLog("ERROR", "Time=" + (t2 - t1) + "ms");

		} catch (java.lang.Error e) {
			eea.addToLog("ERROR", "Error='" + e.toString() + "'");
			// End the time measurement
			dt = new Date();
			long t2 = dt.getTime(); // End time
			eea.addToLog("ERROR", "Time=" + (t2 - t1) + "ms");

		} return returnET;

	}

}
