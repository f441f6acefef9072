/*
 * Subtype of DataServiceException; the no-argument constructor uses a fixed default message, the
 * others forward their argument.
 */
package com.fs.is.ids.exceptions;

public class InvalidSetupException extends DataServiceException {

  public InvalidSetupException() {
    super("Object internals are not initialized properly");
  }

  public InvalidSetupException(Exception cause) {
    super(cause);
  }

  public InvalidSetupException(String message) {
    super(message);
  }

}
