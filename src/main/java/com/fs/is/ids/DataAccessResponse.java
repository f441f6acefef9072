package com.fs.is.ids;

import com.fs.is.ids.exceptions.DataServiceException;

import java.io.Serializable;
import java.sql.ResultSetMetaData;
import java.util.Map;

/**
 * Response Interface from the data services.
 */

public interface DataAccessResponse extends Serializable{

  /**
   * Gets the metadata
   *
   * @return ResultSetMetaData  returns the metadata of the result
   */
  public ResultSetMetaData getMetaData();

  /**
   * Gets the number of records
   *
   * @return int the number of records in this batch
   */
  public int getNumberOfRecords();

  /**
   * Gets all the records
   *
   * @return Map [ ] the map that describes this resultset
   */
  public Map [ ] getRecords();

  /**
   * Gets a record
   *
   * @return Map the map that describes this resultset
  * @param recordNumber the record to return
   */
  public Map getRecord(int recordNumber)throws DataServiceException;

    /**
   * Gets the row count
   *
   * @return int - the row count
   */
  public int getRowCount();

  /**
   * Sets the row count
   *
   * @param int - the row count
   */
  public void setRowCount(int rowCount);

}
