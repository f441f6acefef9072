/*
 * Keeps one open JDBC connection per datasource and configuration pair for the life of a
 * transaction, together with the DBConnectionMgr that produced it. getConnection creates a
 * connection on first request, turns auto-commit off and caches it; endTransaction hands every
 * cached connection back to its manager and clears both tables.
 */
package com.fs.is.ids;

import com.fs.is.Exceptions.BaseException;
import com.fs.is.configuration.ConfigException;
import com.fs.is.dataaccess.DBConnectionMgr;
import com.fs.is.dataaccess.NoMoreConnectionException;
import com.fs.is.ids.exceptions.DataServiceException;
import com.fs.is.log.LOG;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;

/*-------------------------------------------------------------------
 * Abstract Base class for Transaction implementations.
 * This has a Dictionary of connections, indexed by the
 * datasource
 *------------------------------------------------------------------- */

public abstract class TransactionBase
{
	/**
	 * Connections keyed by datasource name concatenated with the config file name, e.g. MAIN plus
	 * ids.xml gives the key MAINids.xml.
	 */
	protected Hashtable hConnections = new Hashtable(5);
	/**
	 * Holds, under the same key, the manager that must take back each connection.
	 */
	protected Hashtable hDBConnectionMgrs = new Hashtable(5);

/* ===================================================================== */
	public void endTransaction() throws DataServiceException
	{
		try
		{

			// Release every connection held by this transaction

			Enumeration e = hConnections.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				Connection conn = (Connection)hConnections.get(key);
				DBConnectionMgr connMgr = (DBConnectionMgr)hDBConnectionMgrs.get(key);
				// If a release throws, the loop stops, the remaining entries stay cached, and the
				// error is raised as DataServiceException.
				connMgr.releaseConnection(conn);
				hConnections.remove(key);
				hDBConnectionMgrs.remove(key);

			}
		}
		catch (Exception e)
		{
			LOG.ERROR("ids.xml", getClass().getName()+" Caught "+ e.toString());
			throw new DataServiceException(e);
		}

	}

/* ================================================================== */
	public Connection getConnection( String DEFA_DATASOURCE, String sConfig ) throws BaseException, ConfigException, NoMoreConnectionException, Exception
	{
		try
		{
			Connection conn = (Connection)hConnections.get(DEFA_DATASOURCE+sConfig);
			if ( conn == null )
			{
				// Get a new connection and store it for future use

				DBConnectionMgr connMgr = new DBConnectionMgr( sConfig );
				conn = connMgr.getConnection( DEFA_DATASOURCE );
				hConnections.put(DEFA_DATASOURCE+sConfig, conn );
				hDBConnectionMgrs.put(DEFA_DATASOURCE+sConfig, connMgr );

				// Set connection autocommit mode
				conn.setAutoCommit(false);
			}
			return conn;
		}
		catch (Exception e)
		{
			LOG.ERROR("ids.xml", getClass().getName()+" Caught "+ e.toString());
			throw e;
		}
	}
}
