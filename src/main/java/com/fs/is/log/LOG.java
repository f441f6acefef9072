package com.fs.is.log;

/**
 * Writes one line a message, with its level and config name, to standard error.
 */
public class LOG
{
	public static void DEBUG(String config, String message) { write("DEBUG", config, message); }

	public static void WARNING(String config, String message) { write("WARNING", config, message); }

	public static void ERROR(String config, String message) { write("ERROR", config, message); }

	private static void write(String level, String config, String message)
	{
		System.err.println(level + " [" + config + "] " + message);
	}
}
