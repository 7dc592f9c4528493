package com.mirezo.cvpvxml.actionelement;

import com.audium.server.session.DecisionElementData;
import com.audium.server.voiceElement.DecisionElementBase;
import com.audium.server.voiceElement.ElementData;
import com.audium.server.voiceElement.ElementException;
import com.audium.server.voiceElement.ElementInterface;
import com.audium.server.voiceElement.ExitState;
import com.audium.server.voiceElement.Setting;
import com.audium.server.xml.DecisionElementConfig;
import com.mirezo.http.HTTPUtils;

import java.io.FileNotFoundException;
import java.util.Date;
import java.util.HashMap;

public class GetHTTPResourceAttributes extends DecisionElementBase implements ElementInterface
{
	private static final String FOUND = "FOUND";
	private static final String ERROR = "ERROR";
	private static final String NOT_FOUND = "NOT_FOUND";
	
	private static final String Version = "1.0 - 12/21/2011 2AM";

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
		return "Returns the header values returned from a HTTP get request for the given URL.\n"
			  +"The header values are converted lower case, i.e., content-length.\n"			
				+Version + "\n" + this.getClass().getName();
	}

	/**
	 * Returns a list of settings for this code element.
	 * Note: can return null if there are no settings for this element.
	 * @throws ElementException
	 */
	public Setting[] getSettings() throws ElementException
	{

		Setting[] settingArray = new Setting[4];
		settingArray[0] = new Setting("UseDefaultAudioPath", "UseDefaultAudioPath", "Use default audio path?", true, true, false,  new String[] {"true","false"});
		settingArray[0].setDefaultValue("true");
		settingArray[1] = new Setting("URL", "URL", "URL.", true, true, true, 3);
		settingArray[2] = new Setting("ConnectTimeOut","ConnectTimeOut","ConnectTimeOut", true, true, true, 3);
		settingArray[3] = new Setting("ResponseTimeOut", "ResponseTimeOut", "ResponseTimeOut" , true, true, true, 3);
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
		ExitState[] exitStateArray = new ExitState[3];
		exitStateArray[0] = new ExitState(ERROR,ERROR, "An error occured");
		exitStateArray[1] = new ExitState(FOUND, FOUND, "File found");
		exitStateArray[2] = new ExitState(NOT_FOUND, NOT_FOUND, "File not found");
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
			String UseDefaultAudioPath = config.getSettingValue("UseDefaultAudioPath", data);
			String URL = config.getSettingValue("URL",data);
			String ConnectTimeOut = config.getSettingValue("ConnectTimeOut",data);
			String ResponseTimeOut = config.getSettingValue("ResponseTimeOut",data);
			String audioPath = "";
			
			int cto = 10000;
			int rto = 10000;
			
			boolean useDefaultAudioPath = UseDefaultAudioPath != null;
			if (useDefaultAudioPath)
				useDefaultAudioPath = UseDefaultAudioPath.equalsIgnoreCase("true"); 

			if (useDefaultAudioPath)
				audioPath = data.getDefaultAudioPath()+"/";

			ConnectTimeOut = (ConnectTimeOut == null) ? "" : ConnectTimeOut.trim();
			ResponseTimeOut = (ResponseTimeOut == null) ? "" : ResponseTimeOut.trim();

			try { cto = Integer.valueOf(ConnectTimeOut); } catch(Exception e) {}
			try { rto = Integer.valueOf(ResponseTimeOut); } catch(Exception e) {}
			
			data.addToLog(ActionElementConstants.LOG_LEVEL_DEBUG, "Full URL: "+audioPath+URL);
			
			HashMap<String,String> props = null;
			try
			{
				props = HTTPUtils.HTTPResourceAttributes(audioPath+URL, cto, rto);

				if (props != null)
				{
					for (String key : props.keySet())
						data.setElementData(key,props.get(key), 0, true);
				}
				else
					data.addToLog("WARNING","No HTTP header values returned (null).");
					
				returnET = FOUND;
			}
			catch (FileNotFoundException fnf)
			{
				returnET = NOT_FOUND;
			}
			catch (Exception e)
			{
				data.addToLog(ERROR, "Exception='" + e.toString() + "'");
				returnET = ERROR;
			}
	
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
