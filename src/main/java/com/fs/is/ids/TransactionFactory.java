package com.fs.is.ids;

import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;
import com.fs.is.ids.exceptions.DataServiceException;
import com.fs.is.log.LOG;

import java.util.Properties;

/**
 * A Factory for creating Transaction.
 * This is a factory to create a platform specific Transaction
 * By defalut the transactions are of a default type.
 *
 */

 public class TransactionFactory
{
	/**
	 * Creates a Transaction for the platform
	 * @return Transaction.
	 */

	public static Transaction createTransaction() throws DataServiceException
	{
		Transaction transaction = null;
		try
		{
			IConfiguration config = ConfigurationFactory.getConfiguration("ids.xml");
			// The "class" property must name a TransactionLoader with a public no-argument
			// constructor. A missing property fails in Class.forName and is reported as a
			// DataServiceException.
			Properties transProps =config.getProperties("section/component","infrastructure/transaction");
			String sTransLoader = transProps.getProperty("class");

			LOG.DEBUG("ids.xml", "Creating Transaction using "+sTransLoader);
			Class cTransLoader = Class.forName(sTransLoader);
			TransactionLoader loader = (TransactionLoader)cTransLoader.newInstance();
			transaction = loader.getTransAction();

		}
		catch ( ClassNotFoundException cnf )
		{
			LOG.ERROR("ids.xml", "TransactionFactory:Error Creating Transaction , ClassNotFoundException ");
			throw new DataServiceException(cnf);
		}
		catch (Exception e)
		{
			LOG.ERROR("ids.xml", "TransactionFactory Encountered "+e.toString());
			// A DataServiceException raised by the loader is rethrown as is, not wrapped again.
			if ( e instanceof DataServiceException )
				throw (DataServiceException)e;
			throw new DataServiceException(e);
		}
		return transaction;

	}
}
