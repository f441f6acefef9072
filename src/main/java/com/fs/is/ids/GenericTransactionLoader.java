package com.fs.is.ids;

import com.fs.is.ids.exceptions.DataServiceException;

/**
 * This class is an implementation of the TransactionLoader which returns a GenericTransaction.
 *
 * @see TransactionLoader
 * @see GenericTransaction
 */

public class GenericTransactionLoader implements TransactionLoader
{
	public GenericTransactionLoader()
	{
	}

	/**
	 * Gets an GenericTransaction.  One is created each time.
	 */
	public Transaction getTransAction() throws DataServiceException
	{
		// A new instance per call, so separate callers never share a transaction through this
		// loader.
		Transaction trans = new GenericTransaction();				
		return trans;
	}
}
