/*
 * Checked exception that the Nexus command parsers throw, with the token position in the message,
 * when tokens break the expected syntax.
 */
package de.dorrivik.leipzig.informatik.pacosy.nexus.exception;

public class NexusFormatException extends Exception {
	private static final long serialVersionUID = 4931832060133184617L;

	public NexusFormatException() {
	}

	public NexusFormatException(String message) {
		super(message);
	}

	public NexusFormatException(Throwable cause) {
		super(cause);
	}

	/**
	 * Wraps a NumberFormatException from an unparsable branch length or bootstrap value.
	 */
	public NexusFormatException(String message, Throwable cause) {
		super(message, cause);
	}

}
