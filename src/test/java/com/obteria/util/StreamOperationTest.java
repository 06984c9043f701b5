package com.obteria.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import junit.framework.TestCase;

public class StreamOperationTest extends TestCase {

    public void testSendAndRead() throws Exception {
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) ('a' + i % 26);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamOperation.sendStream(new ByteArrayInputStream(data), out, 700);
        assertEquals(new String(data), StreamOperation.readStreamToString(new ByteArrayInputStream(out.toByteArray())));
    }
}
