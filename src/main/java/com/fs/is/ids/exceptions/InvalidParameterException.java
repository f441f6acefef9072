/*
 * Subtype of DataServiceException; the no-argument constructor supplies a default message, the
 * others pass cause or message through.
 */
package com.fs.is.ids.exceptions;

public class InvalidParameterException extends DataServiceException {

  public InvalidParameterException() {
    super("Parameter is evaluated to the invalid value");
  }

  public InvalidParameterException(Exception cause) {
    super(cause);
  }

  public InvalidParameterException(String message) {
    super(message);
  }
  
}
