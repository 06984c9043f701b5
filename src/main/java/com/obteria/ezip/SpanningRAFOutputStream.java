/*
 * Adapts a SpanningRandomAccessFile to OutputStream by passing every write straight through, so
 * stream-based code writes into its span files.
 */
package com.obteria.ezip;

import java.io.IOException;
import java.io.OutputStream;

public class SpanningRAFOutputStream extends OutputStream {
	private SpanningRandomAccessFile raf;
	
	public SpanningRAFOutputStream(SpanningRandomAccessFile raf) {
		this.raf = raf;
	}
	
	public void write(int b) throws IOException {
		raf.write(b);
	}
	
	/**
	 * Overridden so arrays go to the file in one call, not OutputStream's default byte-by-byte
	 * loop.
	 */
	public void write(byte[] data, int off, int len) throws IOException {
		raf.write(data, off, len);
	}
	
	public void write(byte[] data) throws IOException {
		raf.write(data);
	}
}
