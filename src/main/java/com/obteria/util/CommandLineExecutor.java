/*
 * Runs an external command and drains its standard output and standard error on two threads,
 * feeding each byte to the matching handler; execute blocks until the process exits and both
 * readers finish, then returns the exit code.
 */
package com.obteria.util;

import java.io.IOException;
import java.io.InputStream;

/**
* Runs a command and allows you to capture standard out and standard error.
*/ 
public class CommandLineExecutor {

	public static abstract class LineResponseHandler implements ResponseStreamHandler {

		StringBuffer lineBuf = new StringBuffer();
	
		public void handle(int nextChar) {
			// A newline hands the buffered text, without the newline, to handle(String) and clears
			// the buffer for the next line.
			if (nextChar == '\n') {
				final String line = lineBuf.toString();
				handle(line);
				lineBuf.delete(0, lineBuf.length());
			} else {
				// Each byte is cast straight to a char, so multi-byte characters arrive as
				// separate chars.
				lineBuf.append((char) nextChar);
			}
		}
	
		public abstract void handle(String line);
	}
	

	public static interface ResponseStreamHandler {
		public void handle(int newChar);
	}

	ResponseStreamHandler outputStreamHandler;
	ResponseStreamHandler errorStreamHandler;

	public CommandLineExecutor(
		final ResponseStreamHandler outputHandler,
		final ResponseStreamHandler errorHandler) {
		this.outputStreamHandler = outputHandler;
		this.errorStreamHandler = errorHandler;
	}

	public int execute(final String commandLine) throws IOException {
		final Process proc = Runtime.getRuntime().exec(commandLine);

		// Each stream gets its own thread so that a full pipe on one cannot block the process
		// while the other is read.
		final Thread procInputHandler = new Thread() {
			public void run() {
				final InputStream in = proc.getInputStream();
				try {
					int nextChar;
					while ((nextChar = in.read()) != -1) {
						// With a null handler the bytes are still read and dropped, keeping the
						// pipe drained.
						if (outputStreamHandler != null) {
							outputStreamHandler.handle(nextChar);
						}
					}
					in.close();
				} catch (IOException e) {
				}
			}
		};

		final Thread procErrorHandler = new Thread() {
			public void run() {
				final InputStream in = proc.getErrorStream();
				try {
					int nextChar;
					while ((nextChar = in.read()) != -1) {
						if (errorStreamHandler != null) {
							errorStreamHandler.handle(nextChar);
						}
					}
					in.close();
				} catch (IOException e) {
				}
			}
		};

		procInputHandler.start();
		procErrorHandler.start();
		try {
			// The reader threads are joined, so every line has reached the handlers when
			// execute returns.
			proc.waitFor();
			procInputHandler.join();
			procErrorHandler.join();
		} catch (InterruptedException e1) {
			throw new IOException(
				"Process interupted while waiting for '"
					+ commandLine
					+ "' to complete");
		}

		return proc.exitValue();
	}

}
