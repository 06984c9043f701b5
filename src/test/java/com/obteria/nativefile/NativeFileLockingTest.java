/*
 * Tests read-only locking on NativeFile over an 8-byte temporary file. It checks that a second
 * NativeFile on the same path can lock once the first has unlocked, and that both replaceContents
 * variants shorten the file. It also checks that unlocking without a lock, replacing bytes without
 * a lock and locking twice each throw IOException.
 */
package com.obteria.nativefile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import junit.framework.TestCase;

public class NativeFileLockingTest extends TestCase {

    NativeFile f;

    protected void setUp() throws Exception {
        File file = File.createTempFile("locking", ".txt");
        // Eight bytes of starting content let the later lengths of 3 and 2 show that replacing
        // shortens the file rather than overwriting its start.
        FileOutputStream os = new FileOutputStream(file);
        os.write("12345678".getBytes());
        os.close();
        f = new NativeFile(file);
    }

    protected void tearDown() throws Exception {
        f.delete();
    }

    /**
     * A second NativeFile locks once the first has unlocked; replaceContents with bytes and with
     * a File truncates.
     */
    public void testLockAfterUnlockAndReplace() throws Exception {
        f.lockReadOnly();
        f.unlockReadOnly();
        // A separate object on the same path can take the lock here only because f released its
        // lock on the line above.
        NativeFile other = new NativeFile(f.getPath());
        other.lockReadOnly();
        other.replaceContents("abc".getBytes());
        other.unlockReadOnly();
        // The length is read through f, a different object, so the new three-byte contents are on
        // disk.
        assertEquals(3, f.length());

        File source = File.createTempFile("source", ".txt");
        source.deleteOnExit();
        FileOutputStream os = new FileOutputStream(source);
        os.write("xy".getBytes());
        os.close();
        // f holds no lock at this point, yet replacing from a File is expected to succeed, unlike
        // the byte-array form below. Afterwards f must still be unlocked.
        f.replaceContents(source);
        assertFalse(f.isLockedReadOnly());
        assertEquals(2, f.length());
    }

    public void testLockTwiceAndUnlockUnlocked() throws Exception {
        try {
            f.unlockReadOnly();
            fail();
        } catch (IOException e) {
        }
        try {
            // Replacing with a byte array requires the read-only lock, so without it the call must
            // throw.
            f.replaceContents("abc".getBytes());
            fail();
        } catch (IOException e) {
        }
        f.lockReadOnly();
        try {
            // The same object may not take the lock a second time.
            f.lockReadOnly();
            fail();
        } catch (IOException e) {
        }
        // Releases the lock before tearDown deletes the file.
        f.unlockReadOnly();
    }
}
