package com.obteria.util;

/**
 * Thrown by HTMLUtilities for a parameter string that cannot be parsed.
 */
public class InvalidParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidParameterException(String message) {
		super(message);
	}
}
