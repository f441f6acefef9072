package com.fs.is.Exceptions;

/**
 * Raised by a service while it processes a command.
 */
public class ServiceException extends BaseException
{
	public ServiceException() {}

	public ServiceException(Exception cause) { super(cause); }

	public ServiceException(String message) { super(message); }
}
