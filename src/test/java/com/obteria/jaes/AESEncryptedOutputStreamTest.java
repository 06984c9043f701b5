/*
 * Tests AESEncryptedOutputStream: a write at an offset into a caller's buffer, a single write
 * longer than a short can count, and a refused key strength.
 */
package com.obteria.jaes;

import com.obteria.ezip.InvalidEncryptionStrengthException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import junit.framework.TestCase;

public class AESEncryptedOutputStreamTest extends TestCase {

    /**
     * The bytes at the offset are encrypted in place and those are the ones written.
     */
    public void testWriteAtOffset() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AESEncryptedOutputStream aes = new AESEncryptedOutputStream(out, 192, "secret");
        // For WinZip AES the salt is 8, 12 or 16 bytes for 128, 192 or 256-bit keys, so 192 bits
        // gives 12.
        assertEquals(12, aes.getSalt().length);
        byte[] buf = "0123456789".getBytes();
        aes.write(buf, 4, 6);
        aes.close();
        // The four bytes before the offset must be unchanged, while bytes 4 to 9 of buf must now
        // equal the whole output, so the stream encrypts the caller's bytes in place.
        assertEquals("0123", new String(buf, 0, 4));
        assertTrue(Arrays.equals(Arrays.copyOfRange(buf, 4, 10), out.toByteArray()));
    }

    /**
     * A single write longer than a short is encrypted to its end.
     */
    public void testLongWrite() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AESEncryptedOutputStream aes = new AESEncryptedOutputStream(out, 128, "secret");
        // 70000 is larger than both 32767 and 65535, so a length or position held in 16 bits would
        // wrap before the end of the write.
        aes.write(new byte[70000], 0, 70000);
        aes.close();
        assertEquals(70000, out.size());
        // The input is all zeros, so if the last 16 output bytes were still zero, the end of the
        // write would have been left unencrypted.
        assertFalse(Arrays.equals(new byte[16], Arrays.copyOfRange(out.toByteArray(), 69984, 70000)));
    }

    public void testInvalidStrength() throws Exception {
        try {
            // 100 is not a valid AES key length.
            new AESEncryptedOutputStream(new ByteArrayOutputStream(), 100, "secret");
            fail();
        } catch (InvalidEncryptionStrengthException e) {
        }
    }
}
