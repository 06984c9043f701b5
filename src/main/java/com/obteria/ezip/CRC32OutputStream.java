/*
 * Passes every written byte on to the wrapped stream while adding it to a running CRC-32 and byte
 * count. getCRC and getCount therefore reflect all data written, while the wrapped stream stays
 * under the control of whoever supplied it.
 */
package com.obteria.ezip;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;

/**
 * Simple helper class to compute the CRC and record the stream length while
 * writing a stream.
 */
public class CRC32OutputStream extends OutputStream {

    CRC32 crc = new CRC32();

    long count = 0;

    OutputStream out = null;

    public CRC32OutputStream(OutputStream out) {
        this.out = out;
    }

    public long getCRC() {
        return crc.getValue();
    }

    public long getCount() {
        return count;
    }

    @Override
    public void write(int b) throws IOException {
        // Only the low eight bits of b are checksummed, matching the byte that
        // OutputStream.write(int) writes.
        crc.update(b);
        count++;
        out.write(b);
    }

    @Override
    public void write(byte[] data, int off, int size) throws IOException {
        crc.update(data, off, size);
        count += size;
        out.write(data, off, size);
    }

    @Override
    public void write(byte[] data) throws IOException {
        // Each overload updates the CRC and count itself rather than calling another overload, so
        // a byte array is counted once per call.
        crc.update(data);
        count += data.length;
        out.write(data);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    /**
     * Leaves the underlying stream open
     */
    @Override
    public void close() throws IOException {
    }
}
