package com.mirezo.cvpvxml.actionelement;

import com.audium.server.session.DecisionElementData;
import com.audium.server.voiceElement.DecisionElementBase;
import com.audium.server.voiceElement.Dependency;
import com.audium.server.voiceElement.ElementData;
import com.audium.server.voiceElement.ElementException;
import com.audium.server.voiceElement.ElementInterface;
import com.audium.server.voiceElement.ExitState;
import com.audium.server.voiceElement.Setting;
import com.audium.server.xml.DecisionElementConfig;
import com.mirezo.configuration.file.KVPConfigurationFile;
import com.mirezo.configuration.file.Utils;

import java.util.Date;
import java.util.HashMap;

/**
 *  
 * Gets the provided component properties or file properties and stores as element data.
 * The element data name will be the same as the property name.
 *      
 */
public class AppSettings 
		extends DecisionElementBase 
		implements ElementInterface
{
	private static final String ERROR = "ERROR";
	private static final String SUCCESS = "SUCCESS";
	private static final String Version = "1.0 - 7/25/2010 10AM";

	/**
	 * Returns the name of the class for use in the VoiceXML editor
	 * @return The code element's name 
	 */
	public String getElementName()
	{
		return this.getClass().getName().substring(this.getClass().getName().lastIndexOf('.') + 1, this.getClass().getName().length());
	}

	/**
	 * Returns the name of the category of the element for 
	 * use in the VoiceXML editor
	 * @return The folder name
	 */
	public String getDisplayFolderName()
	{
		return ActionElementConstants.APP;
	}

	/**
	 * Returns the description of the element
	 * for use in the VoiceXML editor
	 * @return The description of your element
	 */
	public String getDescription()
	{
		return "Gets the provided component properties or file properties and stores as element data.\nThe"
				+" element data name will be the same as the property name."+Version + "\n" + this.getClass().getName();
	}

	/**
	 * Returns a list of settings for this code element.
	 * Note: can return null if there are no settings for this element.
	 * @throws ElementException
	 */
	public Setting[] getSettings() throws ElementException
	{
		Setting[] settingArray = new Setting[3];
		settingArray[0] = new Setting("SettingsType", "SettingsType", "Component name to use for setting element data.", true, true, true, new String[] {"COMPONENT", "FILE"});
		settingArray[1] = new Setting("ComponentName", "ComponentName", "Component name to use for setting element data.", true, true, true, 3);
		Dependency depend = new Dependency("SettingsType", "COMPONENT", 1);
		Dependency[] depArray1 = {depend};
		settingArray[1].setDependencies(depArray1);
		settingArray[2] = new Setting("FileName", "FileName", "File Name on local system to use", true, true, true, 3);
		depend = new Dependency("SettingsType", "FILE", 1);
		Dependency[] depArray2 = {depend};
		settingArray[2].setDependencies(depArray2);
		return settingArray;
	}

	/**
	 * Returns any predefined element data for this code element.
	 * Note: can return null if there is no Element Data for this element.
	 * @throws ElementException
	 */
	public ElementData[] getElementData() throws ElementException
	{
		return null;
	}

	/**
	 * Returns the exit states for this code element.
	 * Every decision element must have at least 2 exit states.
	 * @throws ElementException
	 */
	public ExitState[] getExitStates() throws ElementException
	{
		ExitState[] exitStateArray = new ExitState[2];
		exitStateArray[0] = new ExitState(ERROR,ERROR, "An error occured");
		exitStateArray[1] = new ExitState(SUCCESS, SUCCESS, "Succesfully read the component properties.");
		return exitStateArray;
	}

	/**
	 * This method is called anytime your element is called
	 * in the call and the element is not disabled.
	 * The return value must be a valid exit state string.
	 * @param name
	 * @param data
	 * @throws ElementException
	 */
	public String doDecision(String name, DecisionElementData data) throws ElementException
	{
        Date dt = new Date();
        long t1 = dt.getTime();
		
		String returnET = ERROR; // default is Error
		
		try
		{
			data.addToLog(ActionElementConstants.LOG_LEVEL_DEBUG, "Version="+Version);

			
			//Get the elementData values.
			DecisionElementConfig config = data.getDecisionElementConfig();
	
			// STATIC SETTINGS
			String settingsType = config.getSettingValue("SettingsType", data);
			settingsType = (settingsType == null) ? "" : settingsType.trim();
			
			
			if (settingsType.equalsIgnoreCase("COMPONENT"))
			{
				String ComponentName = config.getSettingValue("ComponentName", data);
				ComponentName = (ComponentName == null) ? "" : ComponentName.trim();
				
				if (ComponentName.equals(""))
				{
					data.addToLog(ERROR, "Component Name not specified");
					return ERROR; 
				}

				// Get the properties HashMap
				HashMap<String, String>compProps = Utils.getComponentProperties(ComponentName, data);
					
				if (compProps == null)
				{
					data.addToLog(ERROR, "Component Name:"+ComponentName+" not specified.");
					return ERROR;
				}

				// Store properties as element data.
				for (String key : compProps.keySet())
				{
					data.setElementData(key, compProps.get(key));
					if ( data.getSessionData(ActionElementConstants.LOG_LEVEL) != null &&
								((String) data.getSessionData(ActionElementConstants.LOG_LEVEL)).equalsIgnoreCase(ActionElementConstants.LOG_LEVEL_DEBUG))
					{
						data.addToLog(ActionElementConstants.LOG_LEVEL_DEBUG, "ComponentName:"+ComponentName + ":" + key+"="+compProps.get(key));
					}
				}
				
				data.addToLog("INFO", "Component Name:"+ComponentName+"-"+compProps.size()+" property values added to element data");
				returnET = SUCCESS;
			}
			else if (settingsType.equalsIgnoreCase("FILE"))
			{
				String fileName = config.getSettingValue("FileName", data);
				fileName = (fileName == null) ? "" : fileName; 
	
				KVPConfigurationFile kvpc = KVPConfigurationFile.loadConfiguration(fileName);
				
				HashMap<String, String>settings = kvpc.settings;
				
				if (settings == null)
				{
					data.addToLog(ERROR, "Error, file name="+fileName);
					return ERROR;
				}
				
				// Set the element data
				for (String key : settings.keySet())
				{
					data.setElementData(key, settings.get(key));
					if ( data.getSessionData(ActionElementConstants.LOG_LEVEL) != null &&
							((String) data.getSessionData(ActionElementConstants.LOG_LEVEL)).equalsIgnoreCase(ActionElementConstants.LOG_LEVEL_DEBUG))
					{
						data.addToLog(ActionElementConstants.LOG_LEVEL_DEBUG, key+"="+settings.get(key));
					}
				}
					
				data.addToLog("INFO", "File:"+fileName+"-"+settings.size()+" property values added to element data");
				returnET = SUCCESS;
			}
			else
				data.addToLog(ERROR, "SettingsType:"+settingsType+" not found.");
						
			dt = new Date();
			long t2 = dt.getTime();
			data.addToLog(ActionElementConstants.LOG_LEVEL_DEBUG, "Time="+(t2-t1)+"ms");
		}
		catch (Exception e)
		{
			data.addToLog(ERROR, "Exception='" + e.toString() + "'");
			
			dt = new Date();
			long t2 = dt.getTime();
			data.addToLog(ERROR, "Time="+(t2-t1)+"ms");
		}
		catch (Error e)
		{
			data.addToLog(ERROR, "Error='" + e.toString() + "'");
			
			dt = new Date();
			long t2 = dt.getTime();
			data.addToLog(ERROR, "Time="+(t2-t1)+"ms");
		}
		
		return returnET;
	}

}
