/*
 * An unchecked Error, so it can be thrown without a throws clause; each constructor passes its
 * message and cause straight to Error.
 */
package com.obteria.util;

public class NotImplementedError extends Error {

	private static final long serialVersionUID = 3257288041256268600L;
	
	
	public NotImplementedError()
	{
		super();
	}
	
	public NotImplementedError(String message)
	{
		super(message);
	}

	public NotImplementedError(String message, Throwable cause)
	{
		super(message, cause);
	}

	public NotImplementedError(Throwable cause)
	{
		super(cause);
	}
}
