/*
 * Reads "123456789" through CRC32InputStream using a single-byte read, a read into an array at an
 * offset, and a read at end of stream. It then checks the running CRC-32 against the standard
 * check value 0xCBF43926 and checks the byte count.
 */
package com.obteria.ezip;

import java.io.ByteArrayInputStream;

import junit.framework.TestCase;

public class CRC32InputStreamTest extends TestCase {

    public void testCRCAndCount() throws Exception {
        CRC32InputStream in = new CRC32InputStream(new ByteArrayInputStream("123456789".getBytes()));
        assertEquals('1', in.read());
        byte[] buf = new byte[20];
        // Only eight bytes remain, fewer than the ten requested.
        assertEquals(8, in.read(buf, 2, 10));
        // The -1 returned at end of stream must leave the count and the CRC unchanged.
        assertEquals(-1, in.read(buf));
        assertEquals(0xCBF43926L, in.getCRC());
        assertEquals(9, in.getCount());
    }
}
