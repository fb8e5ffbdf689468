/*
 * A checked exception whose four constructors pass an optional message and an optional cause
 * straight to Exception; it adds no state of its own.
 */
package edu.cmu.cs.compbio.notung.throwables;

@SuppressWarnings("serial")
public class CommandLineError extends Exception {
        public CommandLineError() {
            super();
        }
        public CommandLineError(String message) {
            super(message);
        }
        public CommandLineError(Exception cause) {
            super(cause);
        }
        public CommandLineError(String message, Exception cause) {
            super(message, cause);
        }
}
