/*
 * Extends Error, so it is unchecked and never needs to be declared; its constructors just pass the
 * message and cause to Error.
 */
package edu.cmu.cs.compbio.notung.throwables;

@SuppressWarnings("serial")
public class UnexpectedError extends Error {
    public UnexpectedError() {
        super();
    }
    public UnexpectedError(String message) {
        super(message);
    }
    public UnexpectedError(Exception cause) {
        super(cause);
    }
    public UnexpectedError(String message, Exception cause) {
        super(message, cause);
    }
}
