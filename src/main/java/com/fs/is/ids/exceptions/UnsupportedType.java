/*
 * Subtype of DataServiceException; the no-argument form supplies a default message, the others
 * forward cause or message.
 */
package com.fs.is.ids.exceptions;

public class UnsupportedType extends DataServiceException {

  public UnsupportedType() {
    super("Type is unsupported");
  }

  public UnsupportedType(Exception cause) {
    super(cause);
  }

  public UnsupportedType(String message) {
    super(message);
  }

}
