/*
 * Base class for DAOs that carries a property map and logging. Each log method sends the message
 * to the attached APIBase through addToLog when one has been set. Otherwise it prints the
 * timestamp, level and message joined by commas to standard out. The integer log level filters
 * output: warnings need at least 1, info at least 2 and debug at least 3, while errors are written
 * at every level.
 */
package com.mirezo.dao;

import com.audium.server.session.APIBase;
import com.mirezo.common.Util;

import java.util.HashMap;

public class DaoBase {

	private static final String				LOG_SEPERATOR				= ",";

	private static final String				DEBUG						= "DEBUG";

	private static final String				INFO						= "INFO";

	private static final String				ERROR						= "ERROR";

	private static final String				WARNING						= "WARNING";

	private APIBase							logger						= null;

	private APIBase							elementData					= null;

	/**
	 * Defaults to 10, which clears every threshold, so all levels are logged until a lower level
	 * is set.
	 */
	private int								logLevel					= 10;

	public HashMap<String, String>			properties					= new HashMap<String, String>();

	public DaoBase() {

	}

	public void setLogger(APIBase logger) {
		this.logger = logger;

	}

	public HashMap<String, String> getProperties() {
		return properties;
	}

	public void setProperties(HashMap<String, String> properties) {
		this.properties = properties;
	}

	/**
	 * Skipped when the level is below 1, so a level of 0 leaves only errors.
	 */
	public void logWarning(String message) {
		if (logLevel < 1)
			return;

		if (logger != null)
			logger.addToLog(WARNING, message);
		else
			System.out.println(Util.getTimeStamp() + LOG_SEPERATOR + WARNING
					+ LOG_SEPERATOR + message);

	}

	/**
	 * Has no level check, so errors are written even at zero or negative levels.
	 */
	public void logError(String message) {
		if (logger != null)
			logger.addToLog(ERROR, message);
		else
			System.out.println(Util.getTimeStamp() + LOG_SEPERATOR + ERROR
					+ LOG_SEPERATOR + message);

	}

	public void logInfo(String message) {
		if (logLevel < 2)
			return;

		if (logger != null)
			logger.addToLog(INFO, message);
		else
			System.out.println(Util.getTimeStamp() + LOG_SEPERATOR + INFO
					+ LOG_SEPERATOR + message);

	}

	public void logDebug(String message) {
		if (logLevel < 3)
			return;

		if (logger != null)
			logger.addToLog(DEBUG, message);
		else
			System.out.println(Util.getTimeStamp() + LOG_SEPERATOR + DEBUG
					+ LOG_SEPERATOR + message);

	}

	public void setClass(String c) {
	}

	public int getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}

	/**
	 * Integer.parseInt throws NumberFormatException on null or non-numeric text such as "debug",
	 * and the current level then stays as it was.
	 */
	public void setLogLevel(String logLevel) {
		this.logLevel = Integer.parseInt(logLevel);
	}

	public APIBase getElementData() {
		return elementData;
	}

	public void setElementData(APIBase elementData) {
		this.elementData = elementData;
	}
}
