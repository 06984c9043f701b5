/*
 * An IOException for zip errors that keeps an optional cause in its own field rather than the
 * superclass's.
 */
package com.obteria.ezip;

import java.io.IOException;

public class ZipIOException extends IOException {

	private static final long serialVersionUID = 1l;
	private Throwable cause = null;
	
	public ZipIOException () {
		super();
	}
	
	public ZipIOException (String message) {
		super(message);
	}
	
	public ZipIOException (String desc, Throwable cause) {
		this (desc);
		this.cause = cause;
	}
	
	/**
	 * Reads only the field set by the two-argument constructor, so it stays null for the other
	 * constructors even after initCause.
	 */
	@Override
	public Throwable getCause() {
		return cause;
	}
}
