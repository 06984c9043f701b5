package com.obteria.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

public class DirectoryIteratorTest extends TestCase {

    public DirectoryIteratorTest(String name) {
        super(name);
    }

    File root;

    protected void setUp() throws Exception {
        super.setUp();
        // root holds z.pdfx, a.pdfx, c.txt and sub/b.pdfx
        root = File.createTempFile("tree", "");
        root.delete();
        new File(root, "sub").mkdirs();
        String[] names = { "z.pdfx", "a.pdfx", "c.txt", "sub/b.pdfx" };
        for (int i = 0; i < names.length; i++) {
            new File(root, names[i]).createNewFile();
        }
    }

    protected void tearDown() throws Exception {
        super.tearDown();
        FileOperation.clearDirectory(root, true);
        root.delete();
    }

    public void testDirectoryIterator() {

        StopWatch w = new StopWatch("test");

        long fileCount = 0;
        // Counts files ending in .pdfx below the tree made in setUp.
        DirectoryIterator it = new DirectoryIterator(root, new ExtensionFileFilter("pdfx"));
        List found = new ArrayList();
        while(it.hasNext()) {
            found.add(it.nextFile());
            fileCount++;
        
        }
        w.silentStop();
        // The rate is files * 1000 / elapsed milliseconds. For example, 500 files in 250 ms gives
        // 2000.
        System.out.println("Found " + fileCount + " total files.  Performance = " + ((fileCount*1000)/Math.max(1, w.elapsedMillis())) + " files per second");
        // The folder's own files, sorted, come before its subfolder's.
        assertEquals(Arrays.asList(new File[] { new File(root, "a.pdfx"), new File(root, "z.pdfx"), new File(root, "sub/b.pdfx") }), found);
    }

    public void testMissingRoot() {
        assertFalse(new DirectoryIterator(new File(root, "missing")).hasNext());
    }

    /**
     * The search runs at most one file ahead, so after halt() at most two more of the four files
     * come.
     */
    public void testHalt() {
        DirectoryIterator it = new DirectoryIterator(root, new FileExistsFileFilter());
        assertNotNull(it.nextFile());
        it.halt();
        int rest = 0;
        while (it.hasNext()) {
            it.nextFile();
            rest++;
        }
        assertTrue(rest <= 2);
    }

    /**
     * halt() ends the search while a file waits in the slot and nothing more is taken.
     */
    public void testHaltWithoutConsuming() throws Exception {
        DirectoryIterator it = new DirectoryIterator(root, new FileExistsFileFilter());
        assertNotNull(it.nextFile());
        Thread.sleep(100);
        it.halt();
        it.fileSearchThread.join(5000);
        assertFalse(it.fileSearchThread.isAlive());
    }
}
