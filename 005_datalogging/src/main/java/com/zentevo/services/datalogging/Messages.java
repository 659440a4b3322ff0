package com.zentevo.services.datalogging;

import com.zentevo.framework.FCHMIConfig;

import java.util.MissingResourceException;

import org.apache.log4j.Category;

/**
 * Message bundle for this application.
 *
 */
public class Messages
{
 private static Messages instance=null;

  private static final Category cat = Category.getInstance(Messages.class.getName());

  private Messages()
	{
	}

	/**
	 * Returns the unique instance of this class
	 * @return Messages
	 */
	public static Messages getInstance()
	{
		// The instance is created on the first call.
		if (null == instance)
		{
			instance = new Messages();
		}
		return instance;
	}

	public String getString(String key)
	{
		try
		{
			return FCHMIConfig.getProperty(key);
		}
		catch(MissingResourceException e)
		{
			// A missing key comes back marked, so "title" gives "!title!" instead of an exception.
			return "!" + key + "!";
		}
	}
}
