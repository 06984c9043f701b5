package com.obteria.ezip;

import com.obteria.jaes.AESEncryptedOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EncryptedZipEntry extends ZipEntry {

    private short strength = 128;

    private String password = "";

    private AESEncryptedOutputStream out;

    private OutputStream direct;

    public EncryptedZipEntry(String fileName, short strength, String password) {
        super(fileName);

        this.strength = strength;
        this.password = password;
    }

    /**
     * The compression type for AE-x encrypted items uses compression type = 99,
     * and is present in the Extra Field Header bytes.
     */
    @Override
    public short getCompressionMethod() {
        return 99;
    }

    @Override
    protected OutputStream getOutputStream(OutputStream out)
            throws IOException {

        try {
            direct = out;
            // The superclass records the given stream as the one it closes, and the AES stream
            // wraps that same stream.
            this.out = new AESEncryptedOutputStream(super.getOutputStream(
                    direct), strength, password);
            // The salt, then the password verifier, go straight to the underlying stream
            // unencrypted, before any data. Through ZipFile they count toward the compressed size.
            direct.write(this.out.getSalt());
            direct.write(this.out.getPasswordVerifier());

            return this.out;
        } catch (InvalidEncryptionStrengthException e) {

            throw new ZipIOException("Invalid encryption strength " + strength, e);
        }

    }

    /**
     * This field is used to descibe the Extra Field Header bytes that define
     * the compression type for an entry
     */
    @Override
    public byte[] getExtraField() {
        // Compression type 0 means the data is stored without compression, only encrypted.
        return getExtraField((short) 0);
    }

    /**
     * This field is used to descibe the Extra Field Header bytes that define
     * the compression type/encryption type/encryption strength for an entry
     */
    protected byte[] getExtraField(short compressionType) {

        try {
            return getExtraBytesFor(compressionType, strength);
        } catch (InvalidEncryptionStrengthException e) {
            throw new IllegalArgumentException("Invalid encryption strength " + strength, e);
        }
    }

    /**
     * Static method to construct the extra header bytes required to describe
     * compression type/encryption type/encryption strength for an entry
     * 
     * @param compressionType
     *                Specify <code>0</code> for no compression
     * @param encryptionStrength
     *                Specify <code>128</code>, <code>192</code> or
     *                <code>256</code> for the encryption strength
     * @return The byte array for inclusion in a Zip entry's extra header data
     * @throws InvalidEncryptionStrengthException
     *                 Thrown if encryptionStrength is not correct
     */
    public static byte[] getExtraBytesFor(short compressionType,
            short encryptionStrength) throws InvalidEncryptionStrengthException {
        /*
         * Extra Field Header bytes: header id, data size, vendor version,
         * vendor id "AE", encryption strength and inner compression type
         */
        byte[] buf = new byte[11];
        // 11 bytes: id 2, size 2, version 2, vendor 2, strength 1, compression 2. The size field
        // holds 11 - 4 = 7.
        ByteBuffer bbuf = ByteBuffer.wrap(buf);
        bbuf.order(ByteOrder.LITTLE_ENDIAN);

        // Header id of the AES extra field
        bbuf.putShort((short) 0x9901);
        // Subtract out the tag & length fields for this section
        bbuf.putShort((short) (buf.length - 4));
        // Vendor version, AE-1 (0x0001) or AE-2 (0x0002)
        bbuf.putShort((short) 1);
        // Vendor Id
        bbuf.put((byte) 'A');
        bbuf.put((byte) 'E');
        // Encryption
        byte encType = AESEncryptedOutputStream.getAESMode(encryptionStrength);
        // This is the only call here that can throw, so an unsupported strength fails at this
        // point.
        bbuf.put(encType);
        // Add the inner compression type
        bbuf.putShort(compressionType);

        return buf;
    }

    /**
     * AE encrypted streams need to write the MAC value to conclude the stream
     */
    @Override
    protected void finalizeStream() throws IOException {
        // Final step is to append the MAC value at the end
        if (out != null) {
            // finish() comes before getMac() so the MAC is taken once all data has passed. The MAC
            // is then written directly after the ciphertext, before close.
            out.finish();
            if (direct != null)
                direct.write(out.getMac());
            out.close();
        }
    }

    @Override
    public int getGeneralPurposeFlag() {
        // Bit 0 of the general purpose flag marks the entry as encrypted.
        return (super.getGeneralPurposeFlag() | 1);
    }

}
