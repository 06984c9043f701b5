/*
 * Checked exception signalling an unsupported encryption strength. Its four constructors pass the
 * message and cause straight to Exception.
 */
package com.obteria.ezip;

public class InvalidEncryptionStrengthException extends Exception {

    private static final long serialVersionUID = 3257568412443358264L;

    public InvalidEncryptionStrengthException() {
        super();
    }

    public InvalidEncryptionStrengthException(String message) {
        super(message);
    }

    public InvalidEncryptionStrengthException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidEncryptionStrengthException(Throwable cause) {
        super(cause);
    }
}
