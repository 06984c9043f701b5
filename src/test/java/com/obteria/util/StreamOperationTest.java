/*
 * Round-trips 5000 bytes through StreamOperation.sendStream and readStreamToString, then checks
 * that readStreamToString reads to the end even when available() reports nothing.
 */
package com.obteria.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;

import junit.framework.TestCase;

public class StreamOperationTest extends TestCase {

    public void testSendAndRead() throws Exception {
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) {
            // Cycling a to z makes any lost or reordered chunk change the result.
            data[i] = (byte) ('a' + i % 26);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamOperation.sendStream(new ByteArrayInputStream(data), out, 700);
        assertEquals(new String(data), StreamOperation.readStreamToString(new ByteArrayInputStream(out.toByteArray())));
        // A stream with nothing buffered between its chunks, as a pipe may be, is read to its end.
        FilterInputStream pipe = new FilterInputStream(new ByteArrayInputStream(new byte[20000])) {
            // Reporting 0 here means only read() returning -1 can mark the end, so all 20000 bytes
            // must come back.
            public int available() {
                return 0;
            }
        };
        assertEquals(20000, StreamOperation.readStreamToString(pipe).length());
    }
}
