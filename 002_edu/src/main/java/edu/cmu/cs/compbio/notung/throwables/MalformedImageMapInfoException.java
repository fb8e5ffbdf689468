/*
 * A checked exception with four constructors, each passing an optional message and cause straight
 * to Exception; it adds no fields or methods.
 */
package edu.cmu.cs.compbio.notung.throwables;

@SuppressWarnings("serial")
public class MalformedImageMapInfoException extends Exception {
        public MalformedImageMapInfoException() {
            super();
        }
        public MalformedImageMapInfoException(String message) {
            super(message);
        }
        public MalformedImageMapInfoException(Exception cause) {
            super(cause);
        }
        public MalformedImageMapInfoException(String message, Exception cause) {
            super(message, cause);
        }
}
