package com.fs.is.cmd;

/**
 * A service that a command server hosts.
 */
public interface IService
{
	Command processCommand(Command command) throws Throwable;
}
