/*
 * Holds application-data keys and path pieces; the global config file path is CVP_HOME, or the
 * default directory when unset, plus the sub-path.
 */
package com.mirezo.cvpvxml.app.appstartend;

public class AppConfigConstants {

	public static final String _$_LOCAL_CONFIG_FLAG = "_$LocalConfigFlag";
			
	public static final String _$_APP_CONFIG = "_$AppConfig";
	public static final String CVP_HOME_ENV_VAR_NAME = "CVP_HOME";
	public static final String DEFAULT_GLOBAL_APP_CONFIG_FILE_PATH = "C:\\Cisco\\CVP";
	public static final String GLOBAL_APP_CONFIG_FILE_SUB_PATH = "\\VXMLServer\\Tomcat\\webapps\\CVP\\GlobalAppConfig.xml";
}
