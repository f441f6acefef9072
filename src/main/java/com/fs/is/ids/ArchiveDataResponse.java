package com.fs.is.ids;

import com.fs.is.ids.exceptions.DataServiceException;

import java.sql.ResultSetMetaData;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Wraps the row Vector returned by the archive service so callers see the common
 * DataAccessResponse interface.
 */
class ArchiveDataResponse implements DataAccessResponse {

  protected Vector origArchiveResponse = null;
  protected Map [ ] ArchDataMap = null;

  /**
   * The ArchivesDataResponse constructor is called with the Vector
   * being used to hold all the rows of the resultset from the
   * Archive getsql method
   **/
  public ArchiveDataResponse(Vector fromArchive) {
    int i;
    origArchiveResponse = fromArchive;
    // Every element must be a Hashtable or the cast throws ClassCastException; a null vector fails
    // at the size call.
    ArchDataMap = new Map[origArchiveResponse.size()];
    for (i=0; i<origArchiveResponse.size(); i++) {
      ArchDataMap[i] = (Hashtable)origArchiveResponse.get(i);
    }
  }

  /**
   * This routine returns the metadata of the resultset from the call
   * This will always be null, since the resultset is always returned
   * as a map with a key value pair of the string.
   *
   * @return ResultSetMetaData  always null
   */
  public ResultSetMetaData getMetaData() {
    return null;
  }


  /**
   * This routine returns the number of records in the vector/map
   * NOTE - you need pass a record number between 1 to min(originalsize, max)
   * and get this NumberOfRecords lenth.. for using the
   * getRecord function
   *
   * @return int       number of rows in the resultset from this call
   */
   public int getNumberOfRecords() {
     return origArchiveResponse.size();
   }


  /**
   * using the record number which is passed as an argument, the routine
   * returns the map associated with it, if the record number is not
   * is available within the limits - a dataServiceException is thrown
   *
   * @param int   record number, should be between 1 and GetNumberOfRecords
   * @exception   DataServiceException whenever the number is out of range
   */
   public Map getRecord(int recordNumber) throws DataServiceException {
        // Record numbers are 1-based: with 3 rows, 1 to 3 are valid and map to array slots 0 to 2,
        // while 0 or 4 throws.
        if (recordNumber > getNumberOfRecords() || recordNumber < 1) {
           throw new DataServiceException();
        }
     return ArchDataMap[recordNumber-1];
   }

  /**
   * returns a array of all the maps created from the sql archive call.
   *
   * @return Map [ ] the map that describes this resultset
   */
  public Map[] getRecords() {
        // Returns the internal array itself, so changes made by the caller show up in later
        // getRecord calls.
        return ArchDataMap;
  }


  /**
   * Returns the count of the rows in the archive calls.
   * it is the same as the getNUmberOfRecords function.
   * Setting the row count has no effect.
   *
   * @return int the number of records in this batch
   */
      public void setRowCount(int rowCount) { }
      /**
       * Always the vector size; setRowCount does nothing, so this matches getNumberOfRecords.
       */
      public int getRowCount() { return origArchiveResponse.size(); }

}
