package com.fs.is.cmd;

import com.fs.is.configuration.ConfigException;
import com.fs.is.configuration.ConfigurationFactory;

/**
 * Hands a command to the IService named by the class attribute of section/verb,
 * &lt;target&gt;/&lt;verb&gt; in the command's config.
 */
public class ServiceClient
{
	public Command processCommand(Command command) throws Throwable
	{
		String sClass = ConfigurationFactory.getConfiguration(command.getConfig())
			.getAttribute("section/verb", command.getTarget() + "/" + command.getVerb(), "class");
		if (sClass == null)
		{
			throw new ConfigException("No service class for " + command.getTarget() + "/" + command.getVerb());
		}
		IService service = (IService) Class.forName(sClass).getDeclaredConstructor().newInstance();
		return service.processCommand(command);
	}
}
