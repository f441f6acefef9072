package com.fs.is.dataaccess;

import com.fs.is.Exceptions.BaseException;

/**
 * The driver could not open a connection for a datasource.
 */
public class NoMoreConnectionException extends BaseException
{
	public NoMoreConnectionException(Exception cause) { super(cause); }
}
