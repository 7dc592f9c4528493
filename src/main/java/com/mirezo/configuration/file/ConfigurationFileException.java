package com.mirezo.configuration.file;

/**
 * The ConfigurationFileException represents a exception raised
 * when a configuration xml file is encountered with invalid markup.
 */
public class ConfigurationFileException extends Exception
{

	private static final long serialVersionUID = 1L;

	/**
	 * A simple exception constructor.
	 */
	public ConfigurationFileException(String desc)
	{
		super(desc);
	}

	/**
	 * A more detailed exception constructor.
	 */
	public ConfigurationFileException(String desc, Exception e)
	{
		super(desc, e);
	}

}
