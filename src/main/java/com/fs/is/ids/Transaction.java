package com.fs.is.ids;

import com.fs.is.configuration.ConfigException;
import com.fs.is.dataaccess.NoMoreConnectionException;
import com.fs.is.ids.exceptions.DataServiceException;

import java.sql.Connection;

/**
 * Interface used to implement the transation framework.
 * The Transaction is defined as a collection of multiple
 * database operations bound together either by:
 *        ( a ) use of a single connection ( and hence with the same datasource )
 *        ( b ) use of multiple connection ( and hence with different datasource )
 *
 * While reporting or default, existance of a single connection
 * ( same user and datasource ) can be used... In other situations, say
 * DataEntry or Auditing, the case of ( b ) comes into play
 */
public interface Transaction
{
	/**
	 * End transaction, release transaction level resources and any
	 * connections.
	 * Specific implementations can throw exeptions if any connections are still open
	 * or resources held.
	 */

	void endTransaction() throws DataServiceException;

	/**
	 * Commits a transaction. No further non-autocommit operations are possible
	 * until another operation is performed.
	 */
	void commitTransaction() throws DataServiceException;

	/**
	 * Rollback a transaction. No further non-autocommit operations are possible
	 * until another operation is performed.
	 */
	void rollBackTransaction() throws DataServiceException ;

	/**
	 * Get a connection for specific datasource and transaction.
	 *
	 * @param DEFA_DATASOURCE name of datasource, same as the XML config datasource attribute
	 * @param sConfig the XML config file from which the datastore is read
	 * @return connection Poolable JDBC connection
	 */
	Connection getConnection( String DEFA_DATASOURCE, String sConfig ) throws ConfigException, NoMoreConnectionException, Exception ;


}
