package liblinear;

/**
 * A training file line that cannot be read.
 */
public class InvalidInputDataException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidInputDataException(String message, String fileName, int line) {
		super(message + " (" + fileName + ":" + line + ")");
	}
}
