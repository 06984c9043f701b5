package com.obteria.ezip;

import java.io.IOException;
import java.io.OutputStream;

public class EncryptedDeflatedZipEntry extends EncryptedZipEntry {

    DeflatedZipEntry deflatedEntry;

    public EncryptedDeflatedZipEntry(String fileName, short strength,
            String password) {
        super(fileName, strength, password);
        deflatedEntry = new DeflatedZipEntry(fileName);
    }

    @Override
    public short getCompressionMethod() {
        return super.getCompressionMethod();
    }

    /**
     * Uses the Deflate algorithm for compression
     */
    @Override
    protected OutputStream getOutputStream(OutputStream out)
            throws IOException {
        // Compression sits inside encryption: bytes are deflated first, then the deflated output
        // is encrypted.
        return deflatedEntry.getOutputStream(super.getOutputStream(out));
    }

    @Override
    protected void finalizeStream() throws IOException {
        // The deflater must finish first so its final bytes are encrypted before the MAC is
        // appended.
        deflatedEntry.finalizeStream();
        super.finalizeStream();
    }

    /**
     * This field is used to descibe the Extra Field Header bytes that define
     * the compression type for an entry
     */
    @Override
    public byte[] getExtraField() {
        // The header keeps method 99; the real method, 8, goes in the extra field.
        return super.getExtraField(deflatedEntry.getCompressionMethod());
    }
}
