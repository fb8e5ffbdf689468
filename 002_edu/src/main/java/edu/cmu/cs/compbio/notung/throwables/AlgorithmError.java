/*
 * A checked exception for algorithm failures that keeps its own copy of the message text, and
 * getMessage returns that copy instead of the superclass message.
 */
package edu.cmu.cs.compbio.notung.throwables;

/**
 * Exception for an error in an algorithm.
 * 
 */
@SuppressWarnings("serial")
public class AlgorithmError extends Exception {
    private String message = "";

    public AlgorithmError() {
        super();
    }

    public AlgorithmError(String message) {
        super(message);
        this.message = message;
    }

    public AlgorithmError(Exception cause) {
        super(cause);
        this.message = cause.getMessage();
    }

    public AlgorithmError(String message, Exception cause) {
        super(message, cause);
        // With both a message and a cause, getMessage returns the message, a newline, and then the
        // cause's message.
        this.message = message + "\n" + cause.getMessage();
    }

    @Override
    public String getMessage() {
        return this.message;
    }
}
