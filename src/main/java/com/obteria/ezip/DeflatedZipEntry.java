/*
 * An archive entry whose data is compressed with raw Deflate on its way to the archive, and which
 * reports the ZIP method number for Deflate.
 */
package com.obteria.ezip;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class DeflatedZipEntry extends ZipEntry {

    private DeflaterOutputStream out;

    public DeflatedZipEntry(String fileName) {
        super(fileName);
    }

    @Override
    public short getCompressionMethod() {
        return 8;
    }

    /**
     * Uses the Deflate algorithm for compression
     */
    @Override
    protected OutputStream getOutputStream(OutputStream out)
            throws IOException {
        // Passing nowrap as true drops the zlib header and trailer, leaving the bare Deflate data
        // that the ZIP format stores.
        this.out = new DeflaterOutputStream(out, new Deflater(Deflater.DEFAULT_COMPRESSION, true));
        return this.out;
    }

    @Override
    protected void finalizeStream() throws IOException {
        // Closing finishes compression, writes the last compressed bytes and closes the wrapped
        // stream; before getOutputStream it does nothing.
        if (out != null)
            out.close();
    }
}
