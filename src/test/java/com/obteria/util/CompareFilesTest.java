/*
 * Writes two small files at the fixed names that CompareFiles.main reads when it has no arguments.
 * It captures what main prints and checks the byte-by-byte listing, in which a differing position
 * is marked.
 */
package com.obteria.util;

import java.io.File;
import java.io.FileOutputStream;

import junit.framework.TestCase;

public class CompareFilesTest extends TestCase {

    /**
     * The same two names are written by the test, read by CompareFiles and removed in tearDown.
     */
    File[] files = { new File("C:\\temp\\obj22.in"), new File("C:\\temp\\obj22.txt") };

    protected void tearDown() throws Exception {
        files[0].delete();
        files[1].delete();
    }

    /**
     * On Linux the two names are plain file names in the working directory.
     */
    public void testCompare() throws Throwable {
        String[] contents = { "abc", "abd" };
        for (int i = 0; i < files.length; i++) {
            FileOutputStream os = new FileOutputStream(files[i]);
            os.write(contents[i].getBytes());
            os.close();
        }
        String printed = new PrintedOutput() {
            protected void run() {
                CompareFiles.main(new String[0]);
            }
        }.get();
        // Each line holds the byte from each file, separated by a tab; ">>>" marks a difference.
        // "abc" and "abd" match at 97 and 98, then differ with 99 against 100.
        assertEquals("97\t97\n98\t98\n>>>99\t100\n", printed);
    }
}
