/*
 * Base for services that run SQL for one Command at a time: processCommand clones the command,
 * keeps the request's parameter maps, reads the datasource for the command's verb from
 * configuration, gets a connection from the pool or from the request's transaction, and then calls
 * the subclass's processSQL. Subclasses read inputs with getParameter, bind them with setParameter
 * and copy rows with populateResponse into _response. After processSQL, any open statements are
 * closed, settings changed by setConParameters are restored, and a pooled connection is released.
 * The steps share state through instance fields rather than arguments.
 */
package com.fs.is.ids;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;
import com.fs.is.dataaccess.DBConnectionMgr;
import com.fs.is.ids.exceptions.DataServiceException;
import com.fs.is.ids.exceptions.InvalidParameterException;
import com.fs.is.ids.exceptions.UnsupportedType;
import com.fs.is.log.LOG;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class is the ancestor of the IS processor class. 
 */

public abstract class DataProcessor implements Serializable,IService
{
	public int _timeout = 2000;
	/**
	 * The current values hold the connection settings found before setConParameters changed them,
	 * so resetConParameters can put them back; until then they equal the required values, so
	 * nothing is reset.
	 */
	private  transient int _currentTransLevel = java.sql.Connection.TRANSACTION_READ_COMMITTED;
	private  transient int _requiredTransLevel=java.sql.Connection.TRANSACTION_READ_COMMITTED;
	private  transient boolean _currentReadOnly = true;
	private  transient boolean _currentAutoCommit = true;
	/**
	 * The required values are what setConParameters last asked for; resetConParameters compares
	 * them with the current values to decide which settings to restore.
	 */
	private  transient boolean _requiredReadOnly = true;
	private  transient boolean _requiredAutoCommit = true;

	public   transient boolean showMessages =false;
	protected transient String config=null;
	/**
	 * One map per batch, stored by processCommand before processSQL runs; null before that.
	 */
	private   transient Map [] _parameters = null;

	protected transient Command outCmd;
	protected transient Connection _con = null;
	protected transient PreparedStatement _ps = null;
	protected transient CallableStatement _cs = null;
	protected transient ResultSet _rs = null;
	/**
	 * Starts empty and is replaced by populateResponse; whatever it holds when processSQL ends is
	 * put on the returned command, even when an exception is also set.
	 */
	protected transient MutableDataAccessResponse _response =
		new MutableDataAccessResponse();

        protected IConfiguration iConfig = null;
	protected Command command = null;
	protected Transaction _trans=null;

	/**
	 * Stores under key in target the src maps whose idKey value equals target's idKey value, an
	 * in-memory one-to-many join; e.g. target {ID=7} with src rows whose IDs are 7, 8 and 7 gets
	 * the two rows with ID 7. target needs a non-null idKey value, because getMapsForID calls
	 * equals on it.
	 */
	protected void addMapsToID(Map target, String idKey, Map[] src, String key) {
		if (target==null || src ==null) return;

		Object id = target.get(idKey);
		target.put(key, getMapsForID(id,idKey,src) );

	}



	/**
	 * Each idMaps entry gets its own matching array; null entries are skipped by the single-map
	 * version's null check.
	 */
	protected void addMapsToID(Map[] idMaps, String idKey, Map[] maps, String key) {
		if (idMaps==null || maps ==null) return;
		for (int i=0;i<idMaps.length;i++) {
			addMapsToID(idMaps[i], idKey, maps, key);
		}
	}

	protected void err(String msg) {
          LOG.ERROR(DataNames.IDS_CONFIG,msg);
	}


        /**
         * Linear scan that keeps the matching maps in input order and returns an empty array when
         * none match; entries in maps must be non-null.
         */
        protected Map[] getMapsForID(Object idValue, String idKey, Map[] maps) {

		ArrayList list = new ArrayList();
		for (int i=0; i< maps.length; i++) {
			Map map = maps[i];
			if (idValue.equals( map.get( idKey) ) ){ list.add(map); }

		}

		Map[] retArr = new Map[list.size()];
		list.toArray(retArr);
		return retArr;

	}


	/**
	 * Returns ceil(random * 10^maxsize) as text, a number from 0 up to 10^maxsize; capping maxsize
	 * at 18 keeps the value within a long. E.g. maxsize 3 gives a value from 0 to 1000.
	 */
	protected String getMark(int maxsize) {
		int lim =18;
		if (maxsize<=0) return "";
		if (maxsize>lim) maxsize = lim;
		return Long.toString((long) Math.ceil(Math.random()*Math.pow(10, maxsize)));

	}

        /**
         * Needs _parameters to be set; each parameter map counts as one batch.
         */
        protected int getNumberOfBatches() {
		return _parameters.length;
	}





	/**
	 * Collects the distinct values of column i (1-based) from the remaining rows, leaving rs at
	 * its end. The array order follows the HashSet, not the rows. A column outside 1..columnCount
	 * throws before any row is read.
	 */
	protected Object[] getObjectFromRS(ResultSet rs , int i) throws SQLException,DataServiceException {

		ResultSetMetaData meta = rs.getMetaData();
		int columns = meta.getColumnCount();

		Set set = new HashSet();
		if (i>=1 && i<=columns) {

			while (rs.next()) {
				set.add(rs.getObject(i));

			}
		} else {
			throw new DataServiceException("Invalid column number: "+i+" [total = "+columns+"]");
		}
		Object[] retVal = new Object[set.size()];
		set.toArray(retVal);
		return retVal;

	}

	/**
	 * Batches are 1-based, so batch 1 reads _parameters[0]. Returns null when no parameters are
	 * set, when that batch's map is null, or when the name is absent. A blank name or a batch
	 * outside 1..length throws.
	 */
	protected  Object getParameter(String name , int batch)
	throws InvalidParameterException, DataServiceException
	{
		if ( _parameters ==null) return null;
		if ( name ==null || name.trim().length()==0 ) throw new DataServiceException("Invalid name: null or empty");
		if ( batch<1 || batch> _parameters.length ) throw new DataServiceException("Batch is out of range: "+batch);
		Map pars = _parameters[batch-1];
		if (pars == null) return null;
		return pars.get(name);
	}

        protected Map[] getParameters() { 
	  return _parameters; 
	}

	protected abstract String getSQLScript() throws DataServiceException;

	protected void out(String msg){LOG.DEBUG(DataNames.IDS_CONFIG,msg);}

	/**
	 * Appends rows after the records already in response, so calls for several result sets
	 * accumulate; e.g. with 2 records present, the next row becomes record 3. Blank column names
	 * are stored under GENERIC_COLUMN, and BigDecimal values become Double.
	 */
	protected final void populateResponse(MutableDataAccessResponse response,
		ResultSet rs) throws SQLException,DataServiceException {
			ResultSetMetaData meta = rs.getMetaData();
			int columns = meta.getColumnCount();

			String columnName;
			Object obj;
			out("Columns: "+columns);
			int record = response.getNumberOfRecords();
			try {
				while (rs.next() ){
					record++;
					for (int i=1; i<=columns;i++){
						columnName = meta.getColumnName(i);
						if (columnName.trim().length()==0) columnName = DataNames.GENERIC_COLUMN;

						obj = rs.getObject(i);
						if (obj instanceof java.math.BigDecimal) {
							obj = new Double(((BigDecimal)obj).doubleValue());
						}

						response.setValue(record,columnName,obj);
					}

				}
                         }   finally {
                             meta=null;
			     // Logs the last record number even when reading fails partway.
			     out("Records: "+record);
                         }

			// Reached only when every row was read; this response is then the one processCommand
			// returns.
			_response = response;
		}

/**
 * This method is used to hold the command, and is used to get the request
 * parameters from the part of the command...
 * @param command object passed by the client.
 * @return Object containing the results from the sql query
 */

	public final Command  processCommand (Command cmd) throws Throwable
	{
      // Working on a clone leaves cmd unchanged; outCmd is a second clone that carries the result
      // back.
      command = (Command) cmd.clone();
      config = command.getConfig();
      DBConnectionMgr pool = new DBConnectionMgr(config);

      outCmd = (Command) command.clone();
      Throwable exc = null;

	
		DataAccessRequest request =(DataAccessRequest) command.getRequest();
		_trans=request.getTransaction();

		try {
			try {
				setParameters(request.getParameters());
				iConfig = ConfigurationFactory.getConfiguration(config);
				// The datasource name is the "datasource" attribute of the "IDS/<verb>" entry
				// under section/verb.
				String  DEFA_DATASOURCE =
				iConfig.getAttribute
				("section/verb", "IDS/"+command.getVerb(),"datasource");

				LOG.DEBUG(DataNames.IDS_CONFIG,
				this.getClass().getName()+
				" using "+config+" with "+DEFA_DATASOURCE);

				if (DEFA_DATASOURCE == null || DEFA_DATASOURCE.trim().length()==0  ) {
					LOG.ERROR(DataNames.IDS_CONFIG,
					this.getClass().getName()+" Data Source not found in  IDS/"+command.getVerb());
					throw new DataServiceException("A DataSource must be supplied in the config file");
				}

				// Without a transaction the connection comes from the pool and is released
				// afterwards. With one, the transaction supplies it and it is not released here.
				if (_trans==null) {
					_con = pool.getConnection(DEFA_DATASOURCE);
				} else {
					_con=_trans.getConnection(DEFA_DATASOURCE,config);
				}

				processSQL();

                        } catch (Throwable e) {
				LOG.ERROR(DataNames.IDS_CONFIG,
				this.getClass().getName()+
				" Caught "+e.toString());

				err(e.getMessage());
				// The error is kept and returned on outCmd instead of being thrown.
				exc=e;
			}

    } catch(Throwable e) {
    } 

		// Closed in reverse order of opening; a close failure propagates out of processCommand
		// after the connection is released.
		try {
			if (_rs != null){ _rs.close(); _rs=null; }
			if (_cs != null) { _cs.close(); _cs=null; }
			if (_ps != null) { _ps.close(); _ps=null; }
		} finally {
			if (_con != null) {
				// Settings are restored before release, so the connection goes back in the state
				// it had before setConParameters changed it.
				resetConParameters(_con);
				if (_trans==null) {
				  pool.releaseConnection(_con);
				}
				_con=null;
			}
		}
		outCmd.setException(exc);
		outCmd.setResponse(_response);
		return outCmd;
	}

	protected abstract void processSQL() throws SQLException,DataServiceException;

	/**
	 * Checks only the first batch's map, and only for the key, not for its value; false when there
	 * are no batches.
	 */
	protected final boolean required(String key){
		if (getNumberOfBatches() >0) return getParameters()[0].containsKey(key);
		return false;
	}

		/**
		 * Restores each setting whose current and required values differ. SQL errors are ignored,
		 * so the cleanup in processCommand still continues.
		 */
		protected void resetConParameters(Connection con) {
			try{

				if (_currentTransLevel!= _requiredTransLevel) {

					con.setTransactionIsolation(_currentTransLevel);
				}
				if (_currentAutoCommit!= _requiredAutoCommit) {
					con.setAutoCommit(_currentAutoCommit);
				}
				if (_currentReadOnly!= _requiredReadOnly) {
					con.setReadOnly(_currentReadOnly);
				}


			} catch (SQLException e) {}
		}

	/**
	 * Records the required and present settings, then changes only those that differ, in the order
	 * isolation, autocommit, read-only. E.g. a read-only, autocommit connection at READ_COMMITTED
	 * asked for (READ_COMMITTED, false, false) gets setAutoCommit(false) and setReadOnly(false),
	 * and its isolation is left alone.
	 */
	protected void setConParameters(Connection con, int transLevel, boolean readOnly, boolean autoCommit) throws SQLException{
		_requiredTransLevel=transLevel;
		_requiredReadOnly=readOnly;
		_requiredAutoCommit=autoCommit;

		_currentTransLevel = con.getTransactionIsolation();
		_currentReadOnly = con.isReadOnly();
		_currentAutoCommit = con.getAutoCommit();

		if (_currentTransLevel != _requiredTransLevel) {
			con.setTransactionIsolation(_requiredTransLevel);
		}
		if (_currentAutoCommit!= _requiredAutoCommit) {
			con.setAutoCommit(_requiredAutoCommit);
		}
		if (_currentReadOnly != _requiredReadOnly) {
			con.setReadOnly(_requiredReadOnly);
		}
	}
	protected void setParameter(CallableStatement stmt, int parameterIndex, Object parameter, int sqlType)
	throws DataServiceException{
		// CallableStatement extends PreparedStatement, so the same binding rules apply.
		setParameter((PreparedStatement) stmt, parameterIndex, parameter, sqlType);
	}
  
	protected void setParameter(PreparedStatement stmt, int parameterIndex, Object parameter, int sqlType)
	throws UnsupportedType,DataServiceException,InvalidParameterException {

		if (stmt==null) {
			throw new DataServiceException("No statement prepared");
		}
		// These SQL types are rejected with UnsupportedType before anything is bound.
		switch (sqlType) {
			case Types.ARRAY :
				throw new UnsupportedType("ARRAY");
			case Types.BINARY :
				throw new UnsupportedType("BINARY");
			case Types.BLOB :
				throw new UnsupportedType("BLOB");
			case Types.CLOB :
				throw new UnsupportedType("CLOB");
			case Types.DISTINCT :
				throw new UnsupportedType("DISTINCT");
			case Types.JAVA_OBJECT :
				throw new UnsupportedType("JAVA_OBJECT");
			case Types.OTHER :
				throw new UnsupportedType("OTHER");
			case Types.REF :
				throw new UnsupportedType("REF");
			case Types.STRUCT :
				throw new UnsupportedType("STRUCT");
		}

		try {


			if (parameter == null) {
				stmt.setNull(parameterIndex,sqlType);
			} else {
				// Any array other than byte[] is refused.
				if (parameter.getClass().equals(byte[].class) == false &&
				parameter.getClass().isArray() == true) {
					throw new InvalidParameterException("Only byte arrays allowed");
				}
				// A String given for a DATE is parsed as month/day/four-digit-year; text that does
				// not parse is wrapped in DataServiceException.
				if (parameter instanceof String && sqlType==Types.DATE) {
					try {
						SimpleDateFormat df= new SimpleDateFormat("MM/dd/yyyy");
						Date date = df.parse((String)parameter);
						stmt.setDate(parameterIndex,new java.sql.Date(date.getTime()));
					} catch (ParseException pe) {
						throw new DataServiceException(pe);
					}
				} else if (parameter instanceof Date && sqlType==Types.DATE) {
					// A java.util.Date is turned into a java.sql.Date with the same millisecond
					// value.
					Calendar cal = Calendar.getInstance();
					cal.setTime((Date)parameter);
					stmt.setDate(parameterIndex, new java.sql.Date(cal.getTime().getTime()));
				} else {
					stmt.setObject(parameterIndex, parameter, sqlType);
				}
			}

		} catch (SQLException sqle) {
			// Any SQLException is wrapped with the parameter index and the value's class to help
			// find the failing bind.
			throw new DataServiceException("Unable to set a parameter #"+parameterIndex+
			" ["+(parameter == null ? null : parameter.getClass())+"]\n"+sqle.getMessage());
		}
	}

	/**
	 * Stores the array reference as given.
	 */
	private void setParameters(Map [] pars){ _parameters = pars;}
}
