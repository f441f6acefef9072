package com.fs.is.ids;

import java.io.Serializable;
import java.util.Map;

/**
 * request class passed to the data services
 */

public class DataAccessRequest implements Serializable
{
  /**
   * Stored for processors only; nothing in this class applies the limit.
   */
  private int maxRows=0;
  private Map [ ] _parameters=null;
  private Transaction trans=null;

  /**
   * constructor for a single Map
   *
   * @param pars a Map
   */
  public DataAccessRequest(Map pars){
    // A single map becomes a one-element array, so processors always read an array of batches.
    _parameters= new Map[1];
    _parameters[0]=pars;
  }

  /**
   * constructor for an array of Maps
   *
   * @param pars an Array of Maps
    */
  public DataAccessRequest(Map[] pars){_parameters =pars;}

  /**
   * Gets maxRows
   *
   * @return int - the maximum row count to return
   */
  public int getMaxRows() {return maxRows;}

  /**
   * Gets the input the parameter(s)  of this batch
   *
   * @return Map [ ] the map that describes this batch
   */
  public final Map [ ] getParameters() {
         // Returns the stored array itself, not a copy.
         return _parameters;
  }

  /**
   * Gets the transaction (or null if not well set)
   *
   * @return Transaction - the transaction (or null)
   */
  public Transaction getTransaction() {
         // Null when none was set; DataProcessor then takes a pooled connection instead.
         return trans;
  }

  /**
   * Set maxRows
   *
   * @param int - the maximum row count to return
   */
  public void setMaxRows(int max) {maxRows=max;}

  /**
   * Sets the transaction
   *
   * @param Transaction - the transaction
   */
  public void setTransaction(Transaction trans) {
         this.trans=trans;
  }
}
