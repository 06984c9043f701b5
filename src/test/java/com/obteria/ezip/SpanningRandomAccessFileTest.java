/*
 * Writes through SpanningRandomAccessFile with a span size of 10 bytes. It checks how many span
 * files are created, that a keep-together block skips to a new span, and that a seek followed by a
 * write lands in the right span. It then reads each span file from disk to check its length and
 * bytes. A second test checks that the constructor refuses false for its third argument.
 */
package com.obteria.ezip;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import junit.framework.TestCase;

public class SpanningRandomAccessFileTest extends TestCase {

    File f;

    protected void setUp() throws Exception {
        f = File.createTempFile("span", ".bin");
    }

    protected void tearDown() throws Exception {
        // Span files are named f, f.1, f.2 and so on; this deletes the names up to f.4.
        for (int i = 0; i < 5; i++) {
            new File(f.getPath() + (i > 0 ? "." + i : "")).delete();
        }
    }

    private byte[] read(String suffix) throws IOException {
        File span = new File(f.getPath() + suffix);
        // The array is sized from the span file's length, so the read returns the whole span.
        byte[] data = new byte[(int) span.length()];
        FileInputStream in = new FileInputStream(span);
        in.read(data);
        in.close();
        return data;
    }

    /**
     * 25 bytes over spans of 10, a 6-byte block kept whole in a fourth span, then one byte
     * overwritten in the second.
     */
    public void testSpanning() throws Exception {
        SpanningRandomAccessFile raf = new SpanningRandomAccessFile(f, 10, true);
        byte[] data = new byte[25];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        // 25 bytes fill spans 0 and 1 with ten bytes each and leave five in span 2.
        new SpanningRAFOutputStream(raf).write(data);
        assertEquals(3, raf.getSpanCount());
        // The six bytes do not fit in the five left in span 2, so they all go into a new span 3.
        // Span 2 stays at five bytes, and the pointer becomes 25 + 6 = 31.
        raf.writeKeepTogether(new byte[] { 30, 31, 32, 33, 34, 35 });
        assertEquals(4, raf.getSpanCount());
        assertEquals(31, raf.getFilePointer());
        // Logical offset 12 falls in span 1, which holds offsets 10 to 19, at index 2.
        raf.seek(12);
        raf.write(99);
        assertEquals(1, raf.getCurrentSpanNumber());
        raf.close();

        assertEquals(10, read("").length);
        byte[] second = read(".1");
        assertEquals(10, second.length);
        // Index 1 of span 1 still holds the original byte 11, so the write at offset 12 changed
        // only the byte at index 2.
        assertEquals(11, second[1]);
        assertEquals(99, second[2]);
        assertEquals(5, read(".2").length);
        assertEquals(30, read(".3")[0]);
    }

    public void testReadModeRefused() {
        try {
            new SpanningRandomAccessFile(f, 10, false);
            fail();
        } catch (IOException e) {
        }
    }
}
