/*
 * Subtype of DataServiceException built from a message, or from a fixed default when none is
 * given.
 */
package com.fs.is.ids.exceptions;

public class InvalidStateException extends DataServiceException {

  public InvalidStateException() {
    super("Transaction is in invalid state");
  }

  public InvalidStateException(String message) {
    super(message);
  }

}
