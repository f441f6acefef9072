package com.fs.is.ids;

import com.fs.is.ids.exceptions.DataServiceException;
import com.fs.is.log.LOG;

import java.sql.Connection;
import java.util.Enumeration;

/**
 * Base Implementation of a Transaction
 *
 * @see Transaction
 * @see TransactionLoader
 */

public class GenericTransaction extends TransactionBase implements Transaction{
	
	public void commitTransaction() throws DataServiceException {
		try {
			// Commits in enumeration order; the first failure stops the loop, leaving earlier
			// connections committed and later ones uncommitted.
			Enumeration e = hConnections.elements();
			while (e.hasMoreElements()) {
				Connection conn = (Connection)e.nextElement();
				conn.commit();
			}
		} catch (Exception e) {
			LOG.ERROR(DataNames.IDS_CONFIG,"GenericTransaction.commitTransAction Caught "+e.toString());
			throw new DataServiceException(e);
		}
	}

	public void rollBackTransaction() throws DataServiceException {
		try {
			// The first failed rollback stops the loop, so later connections are not rolled back.
			Enumeration e = hConnections.elements();
			while (e.hasMoreElements()) {
				Connection conn = (Connection)e.nextElement();
				conn.rollback();
			}
		} catch (Exception e) {
			LOG.ERROR(DataNames.IDS_CONFIG,"GenericTransaction.commitTransAction Caught "+e.toString());
			throw new DataServiceException(e);
		}
	}
}
