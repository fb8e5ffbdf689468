/*
 * A checked exception built only from a message string.
 */
package edu.cmu.cs.compbio.notung.throwables;

@SuppressWarnings("serial")
public class AnnotationError extends Exception {

    public AnnotationError(String message) {
        super(message);
    }
}
