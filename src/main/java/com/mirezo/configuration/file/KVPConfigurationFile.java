package com.mirezo.configuration.file;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The KVPConfigurationFile represents a configuration xml file being
 * serialized from XStream:
 * 
 * HashMap<String,String> stuff = new HashMap<String,String>();
 * stuff.put("a","1"); stuff.put("b","2"); A xml File looks like this: <settings> <map>
 * <entry> <string>a</string> <string>1</string> </entry> <entry> <string>b</string>
 * <string>2</string> </entry> </map> </settings>
 */
public class KVPConfigurationFile
{
	private static final String INVALID_CONFIGURATION_FILE = "Invalid configuration file:";
	private static final String SETTINGS = "settings";
	public HashMap<String, String> settings = new HashMap<String, String>();

	public static KVPConfigurationFile loadConfiguration(String fileName) throws ParserConfigurationException, SAXException, IOException, ConfigurationFileException
	{
		// This is the configuration we are going to return.
		KVPConfigurationFile kvpc = new KVPConfigurationFile();

		try
		{
			// Get a NodeList from the Configuration passed in.
			ConfigurationFileMin cf = new ConfigurationFileMin();
			
			NodeList nl = cf.getNodeListFromDoc(cf.getDoc(fileName), SETTINGS);
			
			if (nl == null)
				throw new Exception();
			
			if (nl.getLength() == 0)
				throw new Exception();
	
			nl = nl.item(0).getChildNodes();
			kvpc.settings = cf.getHashMap(nl);
		}
		catch (Exception e)
		{
			throw new ConfigurationFileException(INVALID_CONFIGURATION_FILE+fileName+"\n"+e.getMessage(),e);
		}

		return kvpc;
	}
	


	public static void main(String[] args) throws Exception
	{      
	      String fileName = "C:\\tmp\\AppConfig1.xml";
	      
	      KVPConfigurationFile ac = loadConfiguration(fileName);
	      System.out.println(ac.settings.toString());
	}

}
