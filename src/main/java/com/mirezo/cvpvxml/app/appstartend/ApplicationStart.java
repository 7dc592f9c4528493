package com.mirezo.cvpvxml.app.appstartend;

import com.audium.server.global.ApplicationStartAPI;
import com.audium.server.proxy.StartApplicationInterface;

/**
 * Application Start
 * 
 * The onStartApplication() method of this class will get called "once" on the
 * start of Vxml Application. What this will do is - load settings that we are
 * interested in as part of the configuration and load that as application data.
 */

public class ApplicationStart implements StartApplicationInterface {

	public static final String version = "2011-10-29 1am";

	/**
	 * Runs once when the application starts. It never throws, because every failure is caught and
	 * printed.
	 */
	public void onStartApplication(ApplicationStartAPI applicationStartAPI) {

		try {
			System.out.println("Running: onStartApplication:"
					+ this.getClass().getName() + ", version=" + version);

			String cvp_home = AppConfigConstants.DEFAULT_GLOBAL_APP_CONFIG_FILE_PATH;

			// Check CVP_HOME exists.
			if (System.getenv(AppConfigConstants.CVP_HOME_ENV_VAR_NAME) != null) {
				System.out
						.println(AppConfigConstants.CVP_HOME_ENV_VAR_NAME
								+ "="
								+ System
										.getenv(AppConfigConstants.CVP_HOME_ENV_VAR_NAME));
				cvp_home = System
						.getenv(AppConfigConstants.CVP_HOME_ENV_VAR_NAME);
			}

			System.out.println("Loading global config ... path used:"
					+ cvp_home);
			String globalConfigFile = cvp_home
					+ AppConfigConstants.GLOBAL_APP_CONFIG_FILE_SUB_PATH;
			System.out.println("Global Config file name=" + globalConfigFile);

			try {
	
				// The old config is removed before loading. If loading fails, the key stays empty,
				// and CallStart then sees null and retries the load.
				applicationStartAPI
						.removeApplicationData(AppConfigConstants._$_APP_CONFIG);

				// We load a global configuration only.
				applicationStartAPI.setApplicationData(
						AppConfigConstants._$_LOCAL_CONFIG_FLAG, "false");

				ApplicationConfiguration ac = ApplicationConfiguration
						.loadConfiguration(globalConfigFile, this.getClass()
								.getClassLoader());
				// set application specific data
				applicationStartAPI.setApplicationData(
						AppConfigConstants._$_APP_CONFIG, ac);
		
				System.out.println("Loaded.");

			} catch (Exception e) {
				System.out
						.println("ApplicationStart:onStartApplication:Exception:"
								+ e.toString());
			}

			System.gc();
			
		} catch (Exception e) {
			System.out.println("ApplicationStart:onStartApplication:Exception:"
					+ e.toString());
		} catch (Error e) {
			e.printStackTrace();
		}
	}
}
