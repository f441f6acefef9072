package com.fs.is.configuration;

import com.fs.is.Exceptions.BaseException;

/**
 * A configuration that can't be found or read, or that lacks a setting.
 */
public class ConfigException extends BaseException
{
	public ConfigException(Exception cause) { super(cause); }

	public ConfigException(String message) { super(message); }
}
