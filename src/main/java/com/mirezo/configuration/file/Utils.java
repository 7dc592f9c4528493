package com.mirezo.configuration.file;

import com.audium.server.session.APIBase;
import com.audium.server.session.ElementAPI;
import com.mirezo.filename.CCLs;

import java.util.HashMap;

/**
 * The Utils represents a utility class to get
 * properties for a given component
 */
public class Utils
{
	public static void main(String[] args)
	{
	}
	
	/**
	 * Provides a HashMap<String,String> containing the component properties
	 * for the provided component. 
	 * 
	 * @param name
	 * @param eapi
	 * @return the component properties, or null if the component is unknown
	 * @throws Exception
	 */
	public static HashMap<String, String> getComponentProperties(String name, ElementAPI eapi) throws Exception
	{
		return getComponentProperties(name, (APIBase)eapi);
	}

	public static HashMap<String, String> getComponentProperties(String name, APIBase apiBase) throws Exception
	{
		// Looked up reflectively, so there is no compile time dependency
		// on the application configuration class.
		Object appConfig = apiBase.getApplicationAPI().getApplicationData("_$AppConfig");

		HashMap<String, HashMap<String, String>> allProps = (HashMap<String, HashMap<String, String>>) appConfig.getClass()
		        .getDeclaredMethod("getProperties").invoke(appConfig);

		HashMap<String, String> hm = allProps.get(name);
		return hm;
	}

	public static String decipher(String s) throws Exception
    {
		if (s.length() < 6)
    		return s;
    	
        String trimmed = s.trim();
        
        String prefix = trimmed.substring(0, 5);
        String encrypted = "";
        
        if (prefix.equalsIgnoreCase("ENCR:")) 
        {
            encrypted = trimmed.substring(5, trimmed.length());
            return CCLs.decrypt(encrypted);
        }
        
        return s;
    }
}
