package edu.cmu.cs.compbio.notung.throwables;

/**
 * Exception for an Operation was cancelled by the user.
 * 
 */
@SuppressWarnings("serial")
public class CancelledException extends Exception {
    String cancelled_by = "Operation";

    public CancelledException(String message) {
        super(message);
        // The message passed in replaces the default "Operation" and is what cancelledBy returns.
        this.cancelled_by = message;
    }

    public String cancelledBy() {
        return this.cancelled_by;
    }
}
