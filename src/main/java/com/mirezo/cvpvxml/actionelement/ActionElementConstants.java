/*
 * Shared names: the editor folder for these elements, the session-data log-level key and its debug
 * value.
 */
package com.mirezo.cvpvxml.actionelement;

public class ActionElementConstants
{
	public static final String APP = "Toolkit";
	
	public static final String LOG_LEVEL = "s_LogLevel";
	public static final String LOG_LEVEL_DEBUG = "DEBUG";
}
