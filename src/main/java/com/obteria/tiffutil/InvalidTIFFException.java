/*
 * Checked exception for files with a malformed header or page chain; it also wraps underlying I/O
 * failures as its cause.
 */
package com.obteria.tiffutil;

public class InvalidTIFFException extends Exception {

    /**
     * A fixed value keeps serialized instances compatible across recompiles.
     */
    private static final long serialVersionUID = 4049636806372767801L;

    public InvalidTIFFException() {
        super();
    }

    public InvalidTIFFException(String s) {
        super(s);
    }

    public InvalidTIFFException(String s, Throwable t) {
        super(s, t);
    }

    public InvalidTIFFException(Throwable t) {
        super(t);
    }

}
