package com.fs.is.ids;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.cmd.ServiceClient;
import com.fs.is.configuration.ConfigException;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;
import com.fs.is.ids.exceptions.DataServiceException;
import com.fs.is.ids.exceptions.InvalidSetupException;
import com.fs.is.log.LOG;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
	This Class pre-processes the request for Archive, and obtains two variables from the
	configfile.  On the basis of the user role etc. the same is packaged and sent off
	to the IDS Archive data service.
*/

abstract class ArchiveProcessor implements IService
{
	// definig the variables needed for this class
	protected String theconfigfile = null;
	/**
	 * Read from the config on every processCommand; both must be non-null or the command fails
	 * with InvalidSetupException.
	 */
	private String role = null;
	private String folder = null;


		abstract Hashtable ProcessDataRequest(DataAccessRequest therequest) throws DataServiceException;

              /**
               * obtain the required parameters from the configuration file...
               */
		protected void getArchiveRequestParms() {
			try
			{
				 IConfiguration theconfig = ConfigurationFactory.getConfiguration(theconfigfile);

				// A missing foldername or role key yields null, which processCommand rejects.
				Properties ArchiveProps = theconfig.getProperties("section/DataSource","IDSArchive/CONFIRMS");
				folder = ArchiveProps.getProperty("foldername");
				role = ArchiveProps.getProperty("role");
			}
			catch (ConfigException ConfigErr)
			{
				// A config failure is only logged, and role and folder keep whatever they held
				// before, null on a new instance.
				LOG.ERROR (theconfigfile, "Got an error opening the config file: " + ConfigErr.toString());
			}
		}


              /**
               * Main routine, will create the hashtable request that needs to be sent to Archive
               */
		public Command processCommand(Command cmd){
			Command ArchCmd = new Command();
			Hashtable ArchReq ;
			Vector vresult = null;

    		// Must be set before getArchiveRequestParms, which opens this config.
    		theconfigfile = cmd.getConfig();
			LOG.DEBUG(theconfigfile,"in the process Command of ArchiveProcessor");

      // get the fodler name and role from the configuration file
			getArchiveRequestParms();
			if ((role == null) || (folder == null))
			{
				cmd.setException(new InvalidSetupException("role, or folder not specified in the configfile"));
				return cmd;
			}

			// tht code basically deals with post-processing the request from the data access request
			// of ids, and then creating the hashtable data-structure for finding by Archive.
			DataAccessRequest therequest = (DataAccessRequest ) cmd.getRequest();
			try
			{
				Hashtable hsearchcrit = ProcessDataRequest(therequest);

				ArchReq = new  Hashtable();
				// The archive expects SEARCH with the per-field criteria from ProcessDataRequest,
				// plus ROLE and FOLDER.
				ArchReq.put("SEARCH",hsearchcrit);
				ArchReq.put("ROLE",role);
				ArchReq.put("FOLDER",folder);

        // Now the form of the request is suitable for furhter processing...ie
				// we have normal folder hash and role values as expected with Archive..
				ArchCmd.setRequest(ArchReq);
				ArchCmd.setConfig(cmd.getConfig()) ;
				ArchCmd.setVerb("GetResultsSQL");
				ArchCmd.setTarget("archive");

				// now call the service server
				ServiceClient client = new ServiceClient();
				ArchCmd=client.processCommand(ArchCmd);
				vresult = (Vector)ArchCmd.getResponse();
				// An archive call that ends without a result vector fails the command.
				if (vresult == null) throw (ArchCmd.getException() != null) ? ArchCmd.getException() : new DataServiceException("No response from Archive");
			}
			catch (Throwable th)
			{
				// A failure is logged and set on cmd, which is returned without a response.
				LOG.ERROR (theconfigfile,"exception calling Archive : "+th.toString());
				cmd.setException(th);
				return cmd;
			}

    			// The result goes on the caller's cmd, not on ArchCmd, and cmd is what is
    			// returned.
    			cmd.setResponse(new ArchiveDataResponse(vresult));
   			return cmd;

		}

}
