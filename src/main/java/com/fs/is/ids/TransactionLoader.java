package com.fs.is.ids;

import com.fs.is.ids.exceptions.DataServiceException;

/**
 * interface to specify how a concrete Transaction Loader gets
 * implemented and used by the TransactionFactory.
 * Specific transactions would implement this interface
 * with logic of the loading higher level transactions ( like, multiple insert updates )
 * using the specific connection ( single, multiple )
 * The getTransAction would be invoked from Data Service, the specific
 * sequence of steps and transactions in each level translating
 * to a single concrete transaction.
 */
public interface TransactionLoader
{
	/**
	 * Get a Transaction - can be a composite transactions invoking
	 * several specific transactions.
	 * @return Transaction to be used in the dataService, gets passed in the command
	 */

	Transaction getTransAction() throws DataServiceException;
}
