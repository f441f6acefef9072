/*
 * Transaction that commits or rolls back each Connection held in the inherited hConnections table,
 * and logs any failure before wrapping it in DataServiceException.
 */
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
	
	/**
	 * Commits in enumeration order and stops at the first failure, so connections after it are not
	 * committed.
	 */
	public void commitTransaction() throws DataServiceException {
		try {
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
			// Every connection is rolled back; the first failure is thrown after the loop.
			Exception failure = null;
			Enumeration e = hConnections.elements();
			while (e.hasMoreElements()) {
				Connection conn = (Connection)e.nextElement();
				try { conn.rollback(); } catch (Exception re) { if (failure == null) failure = re; }
			}
			if (failure != null) throw failure;
		} catch (Exception e) {
			LOG.ERROR(DataNames.IDS_CONFIG,"GenericTransaction.commitTransAction Caught "+e.toString());
			throw new DataServiceException(e);
		}
	}
}
