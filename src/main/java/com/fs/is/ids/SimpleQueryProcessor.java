package com.fs.is.ids;

import com.fs.is.ids.exceptions.DataServiceException;
import com.fs.is.log.LOG;

import java.sql.SQLException;

/**
 * Abstract class that extends {@link DataProcessor} and encapsulates
 * logic used by most of the query classes.
 */
public abstract class SimpleQueryProcessor extends DataProcessor
{
/* ==================================================================== */
	/* Abstract method that creates a SQL script.
	 */
	protected abstract String getSQLScript() throws DataServiceException;

/* =================================================================== */
	/* This method should be defined in each implementation of the
	 * DataProcessor, as the actual query to the Data Service
	 * encapsulated in this method.
	 */

	protected final void processSQL() throws SQLException, DataServiceException
	{
		// getSQLScript is called twice, once to log and once to prepare. Implementations must
		// return the same script each time.
		LOG.DEBUG("ids.xml", getSQLScript());

		super._ps = super._con.prepareStatement(getSQLScript());
		DataAccessRequest request = (DataAccessRequest)super.command.getRequest();
		super._ps.setMaxRows(request.getMaxRows());

		// Queries pass true for the read-only and auto-commit arguments, in the same positions
		// SimpleUpdateProcessor uses for its flags.
		setConParameters(super._con,
				 java.sql.Connection.TRANSACTION_READ_COMMITTED,
				 true, true);

		super._rs = super._ps.executeQuery();

		populateResponse(super._response, super._rs);

	}
}
