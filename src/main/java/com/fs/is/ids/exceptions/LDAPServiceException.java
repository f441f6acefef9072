/*
 * Exception that forwards its message, localized message, stack-trace printing and toString to the
 * throwable held in _t, which each constructor sets.
 */
package com.fs.is.ids.exceptions;

import com.fs.is.Exceptions.ServiceException;

import java.io.PrintStream;
import java.io.PrintWriter;

public class LDAPServiceException extends ServiceException {

 // Message, stack trace and string form are all taken from this throwable
 private Throwable _t;

  /**
   * The superclass gets no message, yet getMessage still reports the placeholder text, because it
   * reads _t.
   */
  public LDAPServiceException() {
    _t = new Throwable("Unknown Exception or Error");
  }

  public LDAPServiceException(Exception cause) {
    super(cause);
    _t = cause;
  }

  public LDAPServiceException(String message) {
    super(message);
    _t = new Throwable(message);
  }

  public LDAPServiceException(Throwable cause) {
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
  
  /**
   * The printed trace is the delegate's, so after the String constructor it points at that
   * constructor.
   */
  public void printStackTrace() {
    get().printStackTrace();
  }
  
  public void printStackTrace(PrintStream s) {
    get().printStackTrace(s);
  }
  
  public void printStackTrace(PrintWriter s) {
    get().printStackTrace(s);
  }
  
  public String toString() {
    return get().toString();
  }

}
