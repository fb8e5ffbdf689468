/*
 * Checked exception with an optional message and cause; it extends Exception directly, so a catch
 * for the Nexus exceptions does not catch it.
 */
package de.dorrivik.leipzig.informatik.pacosy.nexus.exception;

public class NewickFormatException extends Exception {
	private static final long serialVersionUID = 4931832060133184617L;

	public NewickFormatException() {
	}

	public NewickFormatException(String message) {
		super(message);
	}

	public NewickFormatException(Throwable cause) {
		super(cause);
	}

	public NewickFormatException(String message, Throwable cause) {
		super(message, cause);
	}

}
