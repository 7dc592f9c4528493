package com.mirezo.cvpvxml.actionelement;

import com.audium.server.session.APIBase;
import com.audium.server.session.ActionElementData;
import com.audium.server.voiceElement.ActionElementBase;
import com.audium.server.voiceElement.ElementData;
import com.audium.server.voiceElement.ElementException;
import com.audium.server.voiceElement.ElementInterface;
import com.audium.server.voiceElement.Setting;
import com.audium.server.xml.ActionElementConfig;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;

/**
 * Action element that loads an event logging class by name, gives it the component's properties
 * and this element data, then calls the configured method with the message text and priority.
 * Every failure is logged and swallowed, because the element has no exit state to report it.
 */
public class LogEvent extends ActionElementBase implements ElementInterface {
	// Constants
	private final static String Version = "1.1 - 08/29/2012";

	// Constructors
	
	public LogEvent() {
		super();
	}

	/**
	 * Gets the element name.
	 *
	 * @return the name of the element
	 */
	public String getElementName() {return this.getClass().getName().substring(this.getClass().getName().lastIndexOf('.') + 1, this.getClass().getName().length());}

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
		return "Uses the event logging implementation provided. The underlying implementation should\n" +
			"make an attempt to send the event, however it is not guaranteed that\n" +
			"all events will be sent.\n" +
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
		Setting[] settingArray = new Setting[6];

		// Name, Label, Description, Is Required
		settingArray[0] = new Setting("MessageText", "Message text", "This is the text to be sent to monitoring server.", true, true, true, 3);
		settingArray[0].setDefaultValue("Test message sent from VXML server");
		settingArray[1] = new Setting("MessagePriority", "Message priority", "This is message priority.", true, true, true, 3);
		settingArray[1].setDefaultValue("100");

		settingArray[2] = new Setting("LogToFile", "Sets the trace on / off", "This is message priority.", true, true, true, new String[]{"YES", "NO"});
		settingArray[2].setDefaultValue("NO");

		settingArray[3] = new Setting("ImplementationClass", "ImplementationClass", "Event logging implementation class.", true, true, true, 3);
		settingArray[3].setDefaultValue("NOTDEFINED");
		settingArray[4] = new Setting("ImplementationMethod", "ImplementationMethod", "Event logging implementation method.", true, true, true, 3);
		settingArray[4].setDefaultValue("NOTDEFINED");
		settingArray[5] = new Setting("ComponentName", "ComponentName", "Name of the implementation component.", true, true, true, 3);
		settingArray[5].setDefaultValue("NOTDEFINED");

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
	 * Sends the event through the configured event logging implementation.
	 *
	 * @param name the name of the element
	 * @param eea the action element data to use
	 *
	 * @exception ElementException 
	 */
	public void doAction(String name, ActionElementData eea) throws ElementException {
		Date dt = new Date(); // Start date
		long t1 = dt.getTime(); // Start time
		
		try {	
			eea.addToLog("DEBUG", "Version=" + Version);

			ActionElementConfig aec = eea.getActionElementConfig();

			// Get the settings
			String MessageText = aec.getSettingValue("MessageText", eea);
			String MessagePriority = aec.getSettingValue("MessagePriority", eea);
			String LogToFile = aec.getSettingValue("LogToFile", eea);
			String ImplementationClass = aec.getSettingValue("ImplementationClass", eea);
			String ImplementationMethod = aec.getSettingValue("ImplementationMethod", eea);
			String ComponentName = aec.getSettingValue("ComponentName", eea);

			// Trim the spaces 
			MessageText = (MessageText == null ? "" : MessageText.trim());
			MessagePriority = (MessagePriority == null ? "" : MessagePriority.trim());
			LogToFile = (LogToFile == null ? "" : LogToFile.trim());
			ImplementationClass = (ImplementationClass == null ? "" : ImplementationClass.trim());
			ImplementationMethod = (ImplementationMethod == null ? "" : ImplementationMethod.trim());
			ComponentName = (ComponentName == null ? "" : ComponentName.trim());

			// Obtain the application config
			Object appConfig = eea.getApplicationAPI().getApplicationData("_$AppConfig");

			// getDeclaredMethod finds only methods declared on the config object's own class, not
			// inherited ones. The result is used as a map from component name to property map. A
			// null config object throws here and is logged.
			Method me = appConfig.getClass().getDeclaredMethod("getProperties", new Class[0]);
			HashMap<String, HashMap<String, String>> properties = (HashMap<String, HashMap<String, String>>)me.invoke(appConfig);
			HashMap<String, String> eventhm = properties.get(ComponentName);
			// An unknown ComponentName yields an empty property map instead of a failure.
			if (eventhm == null) {
				eventhm = new HashMap<String, String>();
			}
			// Only "YES" (in any case) adds the flag. "NO" leaves any LogToFile entry already in
			// the map unchanged.
			if (LogToFile.equalsIgnoreCase("YES")) {
				eventhm.put("LogToFile", "YES");
			}

			// Loading the event logging implementation class
			Class eventClass = Class.forName(ImplementationClass);
			// Instance
			Object eventObject = eventClass.newInstance();

			// Method 1 - setProperties
			me = eventClass.getDeclaredMethod("setProperties", new Class[]{HashMap.class, APIBase.class});
			me.invoke(eventObject, new Object[]{eventhm, eea});

			// Method 2 - the configured implementation method
			me = eventClass.getDeclaredMethod(ImplementationMethod, new Class[]{String.class, String.class});
			me.invoke(eventObject, new Object[]{MessageText, MessagePriority});

			dt = new Date();
			long t2 = dt.getTime(); // End time
			eea.addToLog("DEBUG", "Time=" + (t2 - t1) + "ms");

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
		} 
	}
}
