/*
 * Checked exception with an optional message and cause; NexusFormatException does not extend it,
 * so catching NexusException misses format errors.
 */
package de.dorrivik.leipzig.informatik.pacosy.nexus.exception;

public class NexusException extends Exception {
	private static final long serialVersionUID = 4931832060133184617L;

	public NexusException() {
	}

	public NexusException(String message) {
		super(message);
	}

	public NexusException(Throwable cause) {
		super(cause);
	}

	public NexusException(String message, Throwable cause) {
		super(message, cause);
	}

}
