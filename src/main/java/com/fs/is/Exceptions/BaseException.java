package com.fs.is.Exceptions;

/**
 * Root of the checked exceptions of the services framework.
 */
public class BaseException extends Exception
{
	public BaseException() {}

	public BaseException(Exception cause) { super(cause); }

	public BaseException(String message) { super(message); }
}
