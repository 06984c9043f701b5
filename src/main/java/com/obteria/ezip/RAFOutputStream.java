/*
 * Adapts a RandomAccessFile to OutputStream so other streams can be chained onto it. Each write
 * lands at the file's current pointer, so the file must be positioned first; the inherited close
 * does nothing.
 */
package com.obteria.ezip;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class RAFOutputStream extends OutputStream {

    private RandomAccessFile raf;

    public RAFOutputStream(RandomAccessFile file) {
        raf = file;
    }

    @Override
    public void write(int b) throws IOException {
        raf.write(b);
    }

    public void write(byte[] data, int off, int len) throws IOException {
        raf.write(data, off, len);
    }

    @Override
    public void write(byte[] data) throws IOException {
        raf.write(data);
    }
}
