/*
 * Checks LockableFile: a second lock() while locked throws AllReadyLockedException, unlock()
 * clears the lock, and locking a nonexistent path throws FileNotFoundException.
 */
package com.obteria.util;

import java.io.File;
import java.io.FileNotFoundException;

import junit.framework.TestCase;

public class LockableFileTest extends TestCase {

    public void testLock() throws Exception {
        File f = File.createTempFile("lockable", ".txt");
        // Removes the temporary file at JVM exit, even when an assertion fails.
        f.deleteOnExit();
        LockableFile lf = new LockableFile(f);
        lf.lock();
        assertTrue(lf.isLocked());
        try {
            lf.lock();
            fail();
        } catch (LockableFile.AllReadyLockedException e) {
        }
        lf.unlock();
        assertFalse(lf.isLocked());
    }

    public void testMissingFile() throws Exception {
        try {
            new LockableFile("no-such-file.txt").lock();
            fail();
        } catch (FileNotFoundException e) {
        }
    }
}
