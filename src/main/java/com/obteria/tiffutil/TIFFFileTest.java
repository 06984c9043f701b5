package com.obteria.tiffutil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import junit.framework.Assert;
import junit.framework.TestCase;

public class TIFFFileTest extends TestCase {

    public TIFFFileTest(String name) {
        super(name);
    }

    /**
     * Needs the sample TIFF at this fixed path. Any exception fails the test through an assertion
     * rather than erroring it.
     */
    public void testGetPageCount() {
        try {
            TIFFFile tiffFile = new TIFFFile(new File("W:/DATA/REF/sample/2001/00053076.tif"), "r");
            // The sample is expected to hold 224 IFDs.
            Assert.assertTrue(tiffFile.getPageCount() == 224);
            tiffFile.close();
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
}
