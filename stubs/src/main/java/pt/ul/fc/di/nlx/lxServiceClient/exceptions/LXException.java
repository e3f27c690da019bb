/*
 * Stand-in for the LX service client's exception (not served): a call to the LX services failed.
 */
package pt.ul.fc.di.nlx.lxServiceClient.exceptions;

public class LXException extends Exception {

	private static final long serialVersionUID = 1L;

	public LXException(String message, Throwable cause) {
		super(message, cause);
	}
}
