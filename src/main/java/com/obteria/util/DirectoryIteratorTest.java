package com.obteria.util;

import java.io.File;

import junit.framework.TestCase;

public class DirectoryIteratorTest extends TestCase {

    public DirectoryIteratorTest(String name) {
        super(name);
    }

    protected void setUp() throws Exception {
        super.setUp();
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public void testDirectoryIterator() {

        StopWatch w = new StopWatch("test");

        long fileCount = 0;
        // Needs this local directory and counts files ending in .pdfx below it.
        DirectoryIterator it = new DirectoryIterator(new File("C:\\Program Files\\eclipse\\workspace\\Sample\\in"), new ExtensionFileFilter("pdfx"));
        while(it.hasNext()) {
            it.nextFile();
            fileCount++;
        
        }
        w.silentStop();
        // The rate is files * 1000 / elapsed milliseconds. For example, 500 files in 250 ms gives
        // 2000.
        System.out.println("Found " + fileCount + " total files.  Performance = " + ((fileCount*1000)/w.elapsedMillis()) + " files per second");
    }
}
