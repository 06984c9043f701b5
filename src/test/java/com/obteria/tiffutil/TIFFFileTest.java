package com.obteria.tiffutil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import junit.framework.Assert;
import junit.framework.TestCase;

public class TIFFFileTest extends TestCase {

    public TIFFFileTest(String name) {
        super(name);
    }

    /**
     * Writes a TIFF of the given pages, each IFD holding one 12-byte entry; the last IFD's next
     * offset is lastNext.
     */
    static File writeTIFF(ByteOrder order, int pages, int lastNext) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(8 + pages * 18).order(order);
        byte mark = (byte) (order == ByteOrder.LITTLE_ENDIAN ? 'I' : 'M');
        b.put(mark).put(mark).putShort((short) 42).putInt(8);
        for (int i = 0; i < pages; i++) {
            b.putShort((short) 1).put(new byte[12]).putInt(i == pages - 1 ? lastNext : 8 + (i + 1) * 18);
        }
        File f = File.createTempFile("pages", ".tif");
        f.deleteOnExit();
        FileOutputStream os = new FileOutputStream(f);
        os.write(b.array());
        os.close();
        return f;
    }

    /**
     * Needs a multi-page TIFF, which it writes. Any exception fails the test through an assertion
     * rather than erroring it.
     */
    public void testGetPageCount() {
        try {
            TIFFFile tiffFile = new TIFFFile(writeTIFF(ByteOrder.LITTLE_ENDIAN, 224, 0), "r");
            // The file written holds 224 IFDs.
            try {
                Assert.assertTrue(tiffFile.getPageCount() == 224);
            } finally {
                tiffFile.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Assert.assertTrue(false);
        } catch (InvalidTIFFException e) {
            e.printStackTrace();
            Assert.assertTrue(false);
        } catch (IOException e) {
            e.printStackTrace();
            Assert.assertTrue(false);
        }
    }

    public void testBigEndianPageCount() throws Exception {
        TIFFFile tiffFile = new TIFFFile(writeTIFF(ByteOrder.BIG_ENDIAN, 3, 0), "r");
        try {
            assertEquals(3, tiffFile.getPageCount());
        } finally {
            tiffFile.close();
        }
    }

    /**
     * A file that is no TIFF, an IFD offset past the end and a chain leading back to its first
     * IFD are all refused.
     */
    public void testInvalidFiles() throws Exception {
        File text = File.createTempFile("notiff", ".tif");
        text.deleteOnExit();
        FileOutputStream os = new FileOutputStream(text);
        os.write("This is not a TIFF file".getBytes());
        os.close();
        try {
            new TIFFFile(text, "r");
            fail();
        } catch (InvalidTIFFException e) {
        }
        File[] broken = { writeTIFF(ByteOrder.LITTLE_ENDIAN, 2, 100000), writeTIFF(ByteOrder.BIG_ENDIAN, 2, 8) };
        for (int i = 0; i < broken.length; i++) {
            TIFFFile tiffFile = new TIFFFile(broken[i], "r");
            try {
                tiffFile.getPageCount();
                fail();
            } catch (InvalidTIFFException e) {
            } finally {
                tiffFile.close();
            }
        }
    }
}
