/*
 * Stand-in for org.cleartk.CleartkException (the ClearTK release with this API
 * is not served): the framework's checked exception.
 */
package org.cleartk;

public class CleartkException extends Exception {

  private static final long serialVersionUID = 1L;

  public CleartkException() {
  }

  public CleartkException(String message) {
    super(message);
  }

  public CleartkException(Throwable cause) {
    super(cause);
  }
}
