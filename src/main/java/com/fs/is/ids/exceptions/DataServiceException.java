/*
 * Exception that stores a delegate throwable in _t and answers every message, stack-trace and
 * string query from that delegate instead of from its own inherited state.
 */
package com.fs.is.ids.exceptions;

import com.fs.is.Exceptions.ServiceException;

import java.io.PrintStream;
import java.io.PrintWriter;

public class DataServiceException extends ServiceException {
  
  // Message, stack trace and string form are all taken from this throwable
  private Throwable _t;

  public DataServiceException() {
    _t = new Throwable("Unknown Exception or Error");
  }

  public DataServiceException(Exception cause) {
    super(cause);
    _t = cause;
  }

  public DataServiceException(String message) {
    super(message);
    _t = new Throwable(message);
  }

  /**
   * Only the message reaches the superclass here, and a null cause throws NullPointerException.
   */
  public DataServiceException(Throwable cause) {
    super(cause.getMessage());
    _t = cause;
  }
  
  private Throwable get() {
    return _t;
  }
  
  public String getLocalizedMessage() {
    return get().getLocalizedMessage();
  }
  
  public String getMessage() {
    return get().getMessage();
  }
  
  public void printStackTrace() {
    get().printStackTrace();
  }
  
  public void printStackTrace(PrintStream s) {
    get().printStackTrace(s);
  }
  
  public void printStackTrace(PrintWriter s) {
    get().printStackTrace(s);
  }
  
  /**
   * Built with the String constructor and "bad id", this returns "java.lang.Throwable: bad id",
   * naming the delegate's class.
   */
  public String toString() {
    return get().toString();
  }

}
