package com.fs.is.ids;

import com.fs.is.ids.exceptions.DataServiceException;

import java.sql.ResultSetMetaData;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This represents the response from the Data Access service
 */

public class MutableDataAccessResponse implements DataAccessResponse
{
	private ResultSetMetaData _metaData;
	private Map [] _resultData = null;
	private int rowCount;

/* ===================================================================== */
	/**
	 * Returns the meta data describing the result set
	 */
	public ResultSetMetaData getMetaData()
	{
		return _metaData;
	}

	public int getNumberOfRecords()
	{
		return (_resultData == null)?0:_resultData.length;
	}

	public Map getRecord(int record) throws DataServiceException
	{
		// Record numbers are 1-based, so record 1 maps to index 0. The caller gets a read-only
		// view of the record.
		if (record <= 0 || record > getNumberOfRecords())
		{
			throw new DataServiceException("Record number is out of range, only "+getNumberOfRecords()+" records");
		}
		return Collections.unmodifiableMap(_resultData[record-1]);
	}

	/**
	 * Returns a Map[] of attributes (name,value) pairs
	 */
	public Map [] getRecords()
	{
		// This returns the live array, not a copy.
		return _resultData;
	}

	/**
	 * Returns the total number of rows affected by the SQL (UPDATE, INSERT, DELETE)
	 */
	public int getRowCount()
	{
        return rowCount;
	}

/* ===================================================================== */
	/*-------------------------------- Mutables -------------------------*/
/* ===================================================================== */

	public void setMetaData(ResultSetMetaData meta)
	{
		// Only the first metadata set is kept, and later calls are ignored.
		if (_metaData == null)
		{
			_metaData = meta;
		}
	}

	public void setRowCount(int r)
	{
		this.rowCount = r;
	}

	public void setValue(int record, String dataName, Object dataValue) throws DataServiceException
	{
		if (record < 1)
		{
			throw new DataServiceException("Record number can not be less than 1");
		}
		if (record > getNumberOfRecords())
		{
			// should increase the size of _resultData
			Map [] newArr = new Map[(record)];
			if (getNumberOfRecords() > 0)
			{
				System.arraycopy(_resultData, 0, newArr, 0, getNumberOfRecords());
			}
			// Every new slot up to record gets an empty record.
			for (int i = getNumberOfRecords(); i < record; i++)
			{
				newArr[i] = new HashMap();
			}
			_resultData = newArr;
		}
		_resultData[record-1].put(dataName, dataValue);
	}
}
