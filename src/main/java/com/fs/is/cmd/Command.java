package com.fs.is.cmd;

import java.io.Serializable;

/**
 * What a client sends a service and gets back: the config to read, the target and verb that
 * name the work, the request, and the response or exception that the service sets.
 */
public class Command implements Serializable, Cloneable
{
	private String config;
	private String target;
	private String verb;
	private Object request;
	private Object response;
	private Throwable exception;

	/**
	 * A shallow copy: request and response are shared with this command.
	 */
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
	}

	public String getConfig() { return config; }

	public void setConfig(String config) { this.config = config; }

	public String getTarget() { return target; }

	public void setTarget(String target) { this.target = target; }

	public String getVerb() { return verb; }

	public void setVerb(String verb) { this.verb = verb; }

	public Object getRequest() { return request; }

	public void setRequest(Object request) { this.request = request; }

	public Object getResponse() { return response; }

	public void setResponse(Object response) { this.response = response; }

	public Throwable getException() { return exception; }

	public void setException(Throwable exception) { this.exception = exception; }
}
