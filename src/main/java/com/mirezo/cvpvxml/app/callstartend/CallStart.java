package com.mirezo.cvpvxml.app.callstartend;

import com.audium.server.global.ApplicationAPI;
import com.audium.server.proxy.StartCallInterface;
import com.audium.server.session.CallStartAPI;
import com.mirezo.common.Util;
import com.mirezo.configuration.file.Utils;
import com.mirezo.cvpvxml.app.appstartend.AppConfigConstants;
import com.mirezo.cvpvxml.app.appstartend.ApplicationConfiguration;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;

/**
 * Call Start
 *  
 * The onStartCall() method of this class will get called on every incoming
 * call. What this will do is - load configuration & set as session data.
 * Next, it will look for a class list and run "onStartCall" methods of
 * those classes.
 *
 */

public class CallStart implements StartCallInterface {

	private final static String LOG_INFO = "INFO";
	private final static String ON_START_CALL = "onStartCall"; 
	private final static String CALL_START_CLASS_LIST = "CallStartClassList";
	private final static String APP_CONFIG_FILE_PATH = "\\VXMLServer\\Tomcat\\webapps\\CVP\\";
	private final static String CALL_START_COMPONENT_NAME = "CallStart";
	
	public static final String version = "2011-04-02 4am";


	/**
	 * On each call, this takes the shared config, merges in AppConfig_<application>.xml once, and
	 * copies settings into session data. It then runs the configured class list. Failures are
	 * logged and never thrown.
	 */
	public void onStartCall(CallStartAPI callStartAPI) {

		long t = new Date().getTime();
		try {

			callStartAPI.addToLog(LOG_INFO, this.getClass().getName() + ", version=" + version);

			ApplicationConfiguration globalConfig = null;

			Object o = callStartAPI.getApplicationAPI().getApplicationData(
						AppConfigConstants._$_APP_CONFIG);
			// Data of the wrong type is reloaded. globalConfig stays null here, so the null check
			// below reads the reloaded value.
			if ((o != null) && (!(o instanceof ApplicationConfiguration))) {
				callStartAPI.addToLog("WARNING",
							"Application Global Data for "
							+ AppConfigConstants._$_APP_CONFIG
							+ " not of expected type, why ? type="
							+ o.getClass().getName());
				// reload the configuration
				this.LoadGlobalConfig(callStartAPI);
			} else {
				globalConfig = (ApplicationConfiguration) callStartAPI.getApplicationAPI()
							.getApplicationData(AppConfigConstants._$_APP_CONFIG);
			}

			
			 

			/*--------------------------------------
			 * Check CVP_HOME exists. If not use the common one
			 *--------------------------------------*/
			String cvp_home = AppConfigConstants.DEFAULT_GLOBAL_APP_CONFIG_FILE_PATH;

			if (System.getenv(AppConfigConstants.CVP_HOME_ENV_VAR_NAME) != null) {
				callStartAPI.addToLog(LOG_INFO, AppConfigConstants.CVP_HOME_ENV_VAR_NAME + "="
						+ System.getenv( AppConfigConstants.CVP_HOME_ENV_VAR_NAME)  );
				cvp_home = System.getenv( AppConfigConstants.CVP_HOME_ENV_VAR_NAME);
			}

			
			callStartAPI.addToLog(LOG_INFO, "App Config Path=" + cvp_home
					);

			if (globalConfig == null) {

				callStartAPI.addToLog("WARNING",
						"Global config file not loaded. Check global config file exists at:'"
								+ cvp_home
								+ AppConfigConstants.GLOBAL_APP_CONFIG_FILE_SUB_PATH + "'");
				// we load it here if it isn't loaded...
				callStartAPI.getApplicationAPI().setApplicationData(
						AppConfigConstants._$_LOCAL_CONFIG_FLAG, "false");
				this.LoadGlobalConfig(callStartAPI);
				globalConfig = (ApplicationConfiguration) callStartAPI.getApplicationAPI()
						.getApplicationData(AppConfigConstants._$_APP_CONFIG);
				// An empty config keeps the settings loops below working when no global file could
				// be loaded.
				if (globalConfig == null) {
					// something wrong in installation
					globalConfig = new ApplicationConfiguration();
				}
			}
			 
			 

			/* ---------------------------------------
			 * Need to build the configuration 
			 * settings from global and local
			 * ---------------------------------------
			 */
	 
			String appConfigName = cvp_home + APP_CONFIG_FILE_PATH + "AppConfig_"
					+ callStartAPI.getApplicationName() + ".xml";

			// One call at a time reads the flag, merges the application's file into the shared
			// configuration and copies the settings, so no call copies them while another merges.
			synchronized (globalConfig) {
				/*
				 * if flag already set, skip loading the application specific
				 * configuration
				 */
			    String applicationSpecificFlag = null;

				try {
						// A non-String value fails the cast and is logged. The flag then stays null
						// and is treated as not loaded.
						applicationSpecificFlag = (String) callStartAPI
									.getApplicationAPI().getApplicationData(
											AppConfigConstants._$_LOCAL_CONFIG_FLAG);
				} catch (Exception e) {
						callStartAPI
							.addToLog(
										"WARNING",
										"Global Data modified. Expected String for "
												+ AppConfigConstants._$_LOCAL_CONFIG_FLAG
												+ ". Exception=" + e.toString());
				}
			
				String[] applicationDataNames = callStartAPI.getApplicationAPI()
						.getApplicationDataNames();
			
				String[] globalDataNames = callStartAPI.getApplicationAPI().getGlobalDataNames();

				for (int i = 0;  ( globalDataNames != null) &&  i < globalDataNames.length; i++) {
					callStartAPI.addToLog(LOG_INFO, "GlobalDataName["
						+ i + "]"
						+ globalDataNames[i] + ", data type=" +  callStartAPI.getApplicationAPI().getGlobalData(globalDataNames[i]).getClass().getName() 
						);
				}

			
				for (int i = 0;  ( applicationDataNames != null) &&  i < applicationDataNames.length; i++) {
					callStartAPI.addToLog(LOG_INFO, "ApplicationDataName["
						+ i + "]:"
						+ applicationDataNames[i] + ", data type=" +  callStartAPI.getApplicationAPI().getApplicationData(applicationDataNames[i]).getClass().getName() 
						);
				}

				callStartAPI.addToLog(LOG_INFO, AppConfigConstants._$_LOCAL_CONFIG_FLAG + "="
							+ applicationSpecificFlag);

				// Null becomes "", so any value other than "true" (in any case) loads the file. For
				// application "Sales" with the default home, the file is
				// C:\Cisco\CVP\VXMLServer\Tomcat\webapps\CVP\AppConfig_Sales.xml.
				applicationSpecificFlag = ((applicationSpecificFlag == null) ? ""
								: applicationSpecificFlag);

				if (!applicationSpecificFlag.equalsIgnoreCase("true")) {

					callStartAPI.addToLog(LOG_INFO,
							"Loading App Specific Config from:'" + appConfigName
									+ "' ...");

					ApplicationConfiguration appConfig = null;
					try {
						appConfig = ApplicationConfiguration.loadConfiguration(appConfigName,
								this.getClass().getClassLoader());
					} catch (Exception e) {
						callStartAPI.addToLog("ERROR",
								"Unable to load app config file: e="
										+ e.toString());
					}
					// If the load fails, the flag stays unchanged, so every later call tries again.
					if (appConfig != null) {
						callStartAPI.getApplicationAPI().setApplicationData(
								AppConfigConstants._$_LOCAL_CONFIG_FLAG,
								"true");

						// Application-specific settings keys override global ones with the same key.
						// Properties are replaced as a whole, not merged.
						globalConfig.settings1.putAll(appConfig.settings1);
						globalConfig.settings2.putAll(appConfig.settings2);
						globalConfig.properties = appConfig.properties; // new properties take precendence

						// The merged config is stored back with the flag set to "true", so later calls
						// skip the file load.
						callStartAPI.getApplicationAPI().setApplicationData(
								AppConfigConstants._$_APP_CONFIG, globalConfig);

						callStartAPI.addToLog("INFO", "Loaded and merged.");
					}
				}
			
			
	            /*----------------------------------------------------------
	             * Settings1 -- values written if not already set.,
	             * Resulting value used could be different from what is 
	             * in session - (can be set from ACD / or elsewhere)
	             *----------------------------------------------------------*/
			
				for (String key : globalConfig.settings1.keySet()) {
				 		if (callStartAPI.getSessionData(key) == null ) {
							callStartAPI.setSessionData(key, globalConfig.settings1.get(key));
						} 
				}
				
				/*----------------------------------------------------------
	             * Settings2 -- All the values will be written always
	             * If there is somethign in it, override it with the value 
	             * from the settings 
			     *----------------------------------------------------------*/
			
				for (String key : globalConfig.settings2.keySet()) {
			 				callStartAPI.setSessionData(key, globalConfig.settings2.get(key));
			 	}
			}
					
			
					
					/* ---------------------------------------
					 * OK - Now its time to build a list to run
					 * ---------------------------------------
					 */

					String callStartList = "";
					try {
						HashMap<String, String> prop = 
							Utils
									.getComponentProperties( CALL_START_COMPONENT_NAME,
							callStartAPI);
						if(prop != null) {
							// CallStartClassList holds comma-separated class applicationDataNames. They run in
							// list order, and each is trimmed. An empty entry fails Class.forName
							// and is logged as invalid.
							callStartList = prop.get(CALL_START_CLASS_LIST);
							if ((callStartList != null)
									&& (!callStartList.equals(""))) {
								callStartList = callStartList.trim();
								String[] callStartClassNames = callStartList
										.split(",");

								for (int i = 0; i < callStartClassNames.length; i++) {
									if (callStartClassNames[i] != null) {
										callStartClassNames[i] = callStartClassNames[i]
												.trim();
										if (isValidClass(callStartClassNames[i],
												callStartAPI)) {
											// An exception from one class is caught below, and it
											// stops the rest of the list.
											invokeCallStartClass(callStartClassNames[i],
													callStartAPI, prop);
										} else {
											callStartAPI
													.addToLog("ERROR",
															"Class:'"
																	+ callStartClassNames[i]
																	+ "' not valid for invocation or does not exist.");
										}
									}
								}
							}
						}
					} catch (Exception e) {
						callStartAPI.addToLog("ERROR", "Error invoking call start list:'" + callStartList + "'. Exception="  + e.toString());					
					}

				HashMap<?,?> hm = callStartAPI.getAllSessionData();
					for (Object key : hm.keySet()) {
						callStartAPI.addToLog("INFO", "SessionData:Key="
								+ key + " value=" + hm.get(key));
				}
 
		} catch (Exception e) {
				callStartAPI.addToLog("ERROR", e.toString());
		} catch (Error e1) {
				e1.printStackTrace();
		}
		
 	 
		// Timing is logged even when the body failed. A failure while logging is ignored.
		try {
			callStartAPI.addToLog(LOG_INFO, "Time(CallStart)="
					+ (new Date().getTime() - t) + " ms");
		} catch (Exception e) {

		}
	}

	/**
	 * Same steps as ApplicationStart, but logged through the call log. The path built here equals
	 * cvp_home plus GLOBAL_APP_CONFIG_FILE_SUB_PATH. If loading fails, _$AppConfig stays removed.
	 */
	public void LoadGlobalConfig(CallStartAPI callStartAPI) {
		try {
			ApplicationAPI applicationAPI = callStartAPI
					.getApplicationAPI();
			String cvp_home = AppConfigConstants.DEFAULT_GLOBAL_APP_CONFIG_FILE_PATH;

			// check CVP_HOME exists.
			if (System
					.getenv(AppConfigConstants.CVP_HOME_ENV_VAR_NAME) != null) {
				callStartAPI
						.addToLog(
								LOG_INFO,
								AppConfigConstants.CVP_HOME_ENV_VAR_NAME
										+ "="
										+ System
												.getenv(AppConfigConstants.CVP_HOME_ENV_VAR_NAME));
				cvp_home = System
						.getenv(AppConfigConstants.CVP_HOME_ENV_VAR_NAME);
			}

			callStartAPI.addToLog(LOG_INFO,
					"Loading global config ... path used:" + cvp_home);
			String globalConfigFile = cvp_home + APP_CONFIG_FILE_PATH + "GlobalAppConfig.xml";
			callStartAPI.addToLog(LOG_INFO, "Global Config file name="
					+ globalConfigFile);
			try {
				// load global info
				applicationAPI
						.removeApplicationData(AppConfigConstants._$_APP_CONFIG);

				// We load a global configuration only.
				applicationAPI.setApplicationData(
						AppConfigConstants._$_LOCAL_CONFIG_FLAG, "false");

				ApplicationConfiguration ac = ApplicationConfiguration
						.loadConfiguration(globalConfigFile, this.getClass()
								.getClassLoader());
				// set application specific data
				applicationAPI.setApplicationData(
						AppConfigConstants._$_APP_CONFIG, ac);

				callStartAPI.addToLog(LOG_INFO, "Loaded.");

			} catch (Exception e) {
				callStartAPI
						.addToLog(
								"ERROR",
								"ApplicationStart:onStartApplication:Exception:"
										+ e.toString());
			}

		} catch (Exception e) {
			callStartAPI.addToLog("ERROR",
					"ApplicationStart:onStartApplication:Exception:"
							+ e.toString());
		} catch (Error e) {
			callStartAPI.addToLog("ERROR",
					"ApplicationStart:onStartApplication:Error:" + e.toString());
		}
	}

	/*--------------------------------------------------
	 * Exclusion Class List - packages whose classes (or subclasses)
	 * may not be invoked from the call start class list
	 *--------------------------------------------------*/
	public static final String[] exClzList = { "com.mirezo.cvpvxml.app.callstartend"
	};

	// check if the class name should not be invoked from callstart component
	// outside of its allowed class list
	boolean isValidClass(String className, CallStartAPI csa) {

		try {
			Class<?> c = Class.forName(className);
			while (c != null) {
				for (int i = 0; i < exClzList.length; i++) {
					if (c.getName().startsWith(exClzList[i])) {
						return false;
					}
				}
				c = c.getSuperclass();
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * The class needs a public no-argument constructor and a public onStartCall(CallStartAPI). A
	 * new instance is made for each call. Any failure is rethrown with the component properties
	 * added to the message.
	 */
	void invokeCallStartClass(String name, CallStartAPI csa, HashMap<String, String> prop)
	        throws Exception {

		try {
			csa.addToLog("INFO", "Invoking class '" + name + "' ...");

			Class<?> theClass = Class.forName(name);
			Object o = theClass.newInstance();

			Method m = null;
			
			m = theClass.getMethod(ON_START_CALL,
						new Class[] { CallStartAPI.class });
		
			m.invoke(o, new Object[] { csa });

			csa.addToLog("INFO", "done invoking class '" + name + "'.");

		} catch (Exception e) {
				throw new Exception(  Util.buildExceptionString("Error Invoking Call Start class", prop, e, false ).toString() );
		}
	}
}
