package com.mirezo.cvpvxml.app.appstartend;

import com.mirezo.configuration.file.ConfigurationFileMin;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * Application configuration values you might typically need.
 * items exist in HashMap<string,String> and also the
 * application data that will be set by AppStart
 * There will be two copies of this data - one global one per
 * application.
 * You "might" want to have both - global values and overload 
 * those with application specific values.
 * 
 * <!-- Application Configuration Start -->

  <ApplicationConfiguration>
  

	<Settings1>
		<settings1 id="d1">xxxx</settings1>
	</Settings1>

	<Settings2>
		<settings2 id="d2">xxxx</settings2>
	</Settings2>
	
	<properties>
		<GVPStartCall>
			<property1>AAA</property1>
			<property2>BBB</property2>
		</GVPStartCall>
		<GVPStartApplication>
			<property1>AAA</property1>
			<property2>BBB</property2>
		</GVPStartApplication>
	</properties>
   
  </ApplicationConfiguration>
 <!-- Application Configuration End -->
 *
 *
 * 
 */

public class ApplicationConfiguration {

	
	public HashMap<String, String> settings1;
	public HashMap<String, String> settings2;

	public HashMap<String, HashMap<String, String>> properties;

	public ApplicationConfiguration() {
	 
     settings1 = new HashMap<String, String>();
     settings2 = new HashMap<String, String>();
     properties = new HashMap<String, HashMap<String, String>>();
 
	}

	
	/**
	 * Reads the Settings1, Settings2 and properties sections of one XML file. A missing section
	 * leaves the empty map made by the constructor.
	 */
	public static ApplicationConfiguration loadConfiguration(String fileName, ClassLoader cl)
			throws Exception {

		ConfigurationFileMin cf = new ConfigurationFileMin();
		ApplicationConfiguration ac = new ApplicationConfiguration();

		// get the document
		Document doc = cf.getDoc(fileName);
		NodeList nl = null;

		// get settings1
		nl = cf.getNodeListFromDoc(doc, "Settings1");
		// Only the first Settings1 element is read, and its children become the key/value map.
		if ( nl != null && nl.getLength() !=0 ) {
			// get settings
			nl = nl.item(0).getChildNodes();
			ac.settings1 = cf.getHashMap(nl);
		}

		// get settings2 values
		nl = cf.getNodeListFromDoc(doc, "Settings2");
		if ( nl != null && nl.getLength() !=0 ) {
			// get settings
			nl = nl.item(0).getChildNodes();
			ac.settings2 = cf.getHashMap(nl);
		}

	 	
		// get properties values
		nl = cf.getNodeListFromDoc(doc, "properties");
		// Each element under the first properties element becomes one entry, keyed by its tag
		// name. A repeated tag name replaces the earlier entry.
		if ( nl != null && nl.getLength() !=0 ) {
			// get compDetails and use it
			nl = nl.item(0).getChildNodes();
			Node n1 = cf.getNextElementNode(nl.item(0));
			while (n1 != null) {
				String name = n1.getNodeName();
				ac.properties.put(name,cf.getHashMap(n1.getChildNodes()));
				// Step past n1 before looking for the next element, so each child is visited once.
				n1 = n1.getNextSibling();
				n1 = cf.getNextElementNode(n1);
			}			
		}

		return ac;
	}

	
	/**
	 * Memory check: loads the same file 1,000,000 times and prints progress every 10,000. "Start
	 * mem" and "End mem" are in KB, but "Diff" is in bytes.
	 */
	public static void main1(String[] args) throws Exception {
		String fileName = "C:\\tmp\\AppConfig.xml";

		ApplicationConfiguration ac = null;
		System.gc();

		long start = Runtime.getRuntime().freeMemory();
		System.out.println("Start mem="+ (Runtime.getRuntime().freeMemory()/(1024)));

		ac = loadConfiguration(fileName, ClassLoader.getSystemClassLoader());

 				
		for (int i = 0; i < 1000000; i++) {
			 
			ac = loadConfiguration(fileName, ClassLoader.getSystemClassLoader());
			
			if (i%10000== 0) {
				System.out.println("i="+i);
			}
			
		}

		// Repeated gc calls give the collector more chances to reclaim the loaded copies before
		// free memory is read.
		System.gc();
		System.gc();
		System.gc();
		System.gc();
		System.gc();
		System.gc();

		System.out.println("End mem="+ (Runtime.getRuntime().freeMemory()/(1024)));
		System.out.println("Diff" +(Runtime.getRuntime().freeMemory() - start));
		 		
		System.out.println("ac.settings1" + ac.settings1.toString() );
		System.out.println("ac.settings2" + ac.settings2.toString() );
	}

	public static void main(String[] args) throws Exception {
		String fileName = "C:\\cisco\\CVP\\VXMLServer\\Tomcat\\webapps\\CVP\\AppConfig_Test1.xml";

		ApplicationConfiguration ac = null;

		ac = loadConfiguration(fileName, ClassLoader.getSystemClassLoader());

		System.out.println("ac.settings1" + ac.settings1.toString() );
		System.out.println("ac.settings2" + ac.settings2.toString() );
		System.out.println("ac.properties" + ac.properties.toString() );
	}

	public HashMap<String, String> getSettings1() {
		return settings1;
	}

	public void setSettings1(HashMap<String, String> settings1) {
		this.settings1 = settings1;
	}

	public HashMap<String, String> getSettings2() {
		return settings2;
	}

	public void setSettings2(HashMap<String, String> settings2) {
		this.settings2 = settings2;
	}

	public HashMap<String, HashMap<String, String>> getProperties() {
		return properties;
	}

	public void setProperties(HashMap<String, HashMap<String, String>> properties) {
		this.properties = properties;
	}
}
