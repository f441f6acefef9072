package com.fs.is.ids;

import com.fs.is.ids.exceptions.DataServiceException;
import com.fs.is.log.LOG;

import java.sql.SQLException;

/**
 * Abstract class that extends {@link DataProcessor} and encapsulates
 * logic used by most of the UPDATE, CREATE, DELETE etc.
 */

public abstract class SimpleUpdateProcessor extends DataProcessor
{
	/**
	 * Both flags default to true. Code in this package can change them before processSQL runs, for
	 * example to run the update inside a transaction.
	 */
	boolean bAutoCommit = true;
	boolean bReadOnly = true;
	
/* =================================================================== */
	/* Abstract method that creates a SQL script.
	 */
	protected abstract String getSQLScript() throws DataServiceException;

/* =================================================================== */
	/* This method should be defined in each implementation of the
	 * DataProcessor, as the actual SQL insert, delete etc. is
	 * encapsulated in this method.
	 */

	protected final void processSQL() throws SQLException, DataServiceException
	{
		LOG.DEBUG("ids.xml", getSQLScript());

		super._ps = super._con.prepareStatement(getSQLScript());

		this.setConParameters(super._con,
				      java.sql.Connection.TRANSACTION_READ_COMMITTED,
				     bReadOnly, bAutoCommit);

		// The row count is the number of rows reported by executeUpdate.
		super._response.setRowCount(super._ps.executeUpdate());
	}
}
