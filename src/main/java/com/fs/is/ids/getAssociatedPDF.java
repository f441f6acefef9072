package com.fs.is.ids;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;
import com.fs.is.log.LOG;

import java.util.Map;
import java.util.Properties;

public class getAssociatedPDF implements IService
{
	/**
	 * Failures are stored on the command rather than thrown, so callers must check the command for
	 * an exception.
	 */
	public Command processCommand(Command command) throws Throwable
	{
		try
		{
			// 1. Unpack the command
			DataAccessRequest request = (DataAccessRequest)command.getRequest();

			//2. Initialise the configuration
			IConfiguration config = ConfigurationFactory.getConfiguration(command.getConfig());

			//3. Get the properties
			Properties props=config.getProperties("section/verb",command.getTarget()+"/"+command.getVerb());

			//4. Get the data.
			Map[] map = request.getParameters();
			// Only the first parameter map is read. An empty parameter array ends up as the
			// exception stored on the command.
			String sID = (String)map[0].get("ID");

			MutableDataAccessResponse response = new MutableDataAccessResponse();

			// Build the PDF URL from the configured base URL and the ID
			String sURL = props.getProperty("url")+sID+".pdf";
			response.setValue(1,"URL",sURL);
			command.setResponse(response);
		}
		catch (Throwable thEx)
		{
			LOG.ERROR("ids.xml","getAssociatedPDF:caught "+thEx.toString());
			command.setException(thEx);
		}
		return command;
	}
}
