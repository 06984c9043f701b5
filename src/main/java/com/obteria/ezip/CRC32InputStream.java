/*
 * Wraps an input stream and feeds every byte that passes through the read methods into a running
 * CRC-32 and a byte count. Once the stream is drained, getCRC and getCount describe exactly what
 * was read.
 */
package com.obteria.ezip;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Simple helper class to compute the CRC and record the stream length while
 * a stream is read
 */
public class CRC32InputStream extends InputStream {

    CRC32 crc = new CRC32();

    long count = 0;

    InputStream in = null;

    public CRC32InputStream(InputStream in) {
        this.in = in;
    }

    public long getCRC() {
        return crc.getValue();
    }

    public long getCount() {
        return count;
    }

    public int read() throws IOException {
        int data = in.read();
        // The end-of-stream value -1 is neither checksummed nor counted.
        if (data != -1) {
            crc.update(data);
            count++;
        }
        return data;
    }

    public int read(byte[] data, int off, int size) throws IOException {
        int n = in.read(data, off, size);
        // Only positive counts are recorded, so -1 and zero-length reads leave both totals
        // unchanged.
        if (n > 0) {
            crc.update(data, off, n);
            count += n;
        }
        return n;
    }

    public int read(byte[] data) throws IOException {
        // Delegates to the three-argument read so each byte is checksummed and counted once.
        return this.read(data, 0, data.length);
    }
}
