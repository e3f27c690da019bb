/*
 * Stand-in for org.valrotec.ValrotecException (the org.valrotec machine-learning framework for
 * UIMA is not served): the framework's checked exception.
 */
package org.valrotec;

public class ValrotecException extends Exception {

  private static final long serialVersionUID = 1L;

  public ValrotecException() {
  }

  public ValrotecException(String message) {
    super(message);
  }

  public ValrotecException(Throwable cause) {
    super(cause);
  }
}
