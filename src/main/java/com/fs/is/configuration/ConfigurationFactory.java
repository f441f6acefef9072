package com.fs.is.configuration;

import java.util.Hashtable;

/**
 * Hands out the configuration of a name, read once from the classpath.
 */
public class ConfigurationFactory
{
	private static Hashtable configurations = new Hashtable();

	public static synchronized IConfiguration getConfiguration(String name) throws ConfigException
	{
		IConfiguration config = (IConfiguration) configurations.get(name);
		if (config == null)
		{
			config = new XMLConfiguration(name);
			configurations.put(name, config);
		}
		return config;
	}
}
