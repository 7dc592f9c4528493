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
 * Decision element that looks up a routing entry by up to three keys and exposes it as element
 * data. It exits SUCCESS when an entry is found, and ERROR both when none is found and when
 * anything is thrown.
 */
public class GetRoutingAttribute extends DecisionElementBase implements ElementInterface {
	// Constants
        private final static String ERROR = "ERROR";
        private final static String SUCCESS = "SUCCESS";
        private final static String Version = "1.0 - 10/18/2010 1234am";

	// Constructor
	public GetRoutingAttribute() {
		super();
	}
	
	/**
	 * Gets the element name.
	 *
	 * @return the name of the element
	 */
	public String getElementName() { 
		// Simple class name, e.g. "com.mirezo.cvpvxml.actionelement.GetRoutingAttribute" gives
		// "GetRoutingAttribute".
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
		return "Gets the routing attribute information for the given keys from the routing table\n" +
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
		Setting[] settingArray = new Setting[4];

		// Name, Label, Description, Is Required
		settingArray[0] = new Setting("key1", "key1", "key1", true, true, true, 3);
		// key2 and key3 are not required; when they are left unset, doDecision passes them as "".
		settingArray[1] = new Setting("key2", "key2", "key2", false, true, true, 3);
		settingArray[2] = new Setting("key3", "key3", "key3", false, true, true, 3);
		settingArray[3] = new Setting("TransferTableName", "TransferTableName", 
			"Transfer table key name to get the table from application data space.", true, true, true, 3);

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
		return null;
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
		ExitState[] exitStateArray = new ExitState[2];

		// Name, Label, Description
		exitStateArray[0] = new ExitState(ERROR, ERROR, "An error occured or transfer label not found.");
		exitStateArray[1] = new ExitState(SUCCESS, SUCCESS, "Obtained the transfer label.");
		
		return(exitStateArray);
	}
	
	/**
	 * Looks up the routing attribute for the configured keys and stores it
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
		// ERROR stays the result unless the lookup finds an entry, so every caught Exception or
		// Error falls through to the final return with ERROR.
		String returnET = ERROR; // Default exit state
		
		try {	
			// Print our version
			eea.addToLog("DEBUG", "Version=" + Version);

			DecisionElementConfig dec = eea.getDecisionElementConfig();

			// Get all the necessary settings
			String key1 = dec.getSettingValue("key1", eea);
			String TransferTableName = dec.getSettingValue("TransferTableName", eea);
			String key2 = dec.getSettingValue("key2", eea);
			String key3 = dec.getSettingValue("key3", eea);

			// Trim the spaces 
			key1 = (key1 == null ? "" : key1.trim());
			TransferTableName = (TransferTableName == null ? "" : TransferTableName.trim());
			key2 = (key2 == null ? "" : key2.trim());
			key3 = (key3 == null ? "" : key3.trim());

			// Default values will be returned in case of errors
			eea.setElementData("A", "Undef");
			eea.setElementData("AT", "ICMRoute");
			// When errors occur these values remain empty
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

			// The routing table is taken from the application data under the TransferTableName setting
			Object transferObject = eea.getApplicationAPI().getApplicationData(TransferTableName);
			RoutingAttribute routingAttribute = TransferTable.getRoutingAttribute(key1, key2, key3, transferObject);

			// Not-found is reported as ERROR here, unlike MappingTable, which has a separate
			// NOTFOUND exit.
			if(routingAttribute == null) {
				returnET = ERROR;	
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
			// Measures settings reads plus the lookup, and is logged at DEBUG only on the normal
			// path.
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
