/*
 * Tests ZIPFiles.main, whose arguments are: output path, encryption strength ("0" for none),
 * password, text for the instructions entry, then pairs of a source file and an entry name. The
 * unencrypted archive is read back with java.util.zip, which checks entry order, the deflate
 * method and the contents. The AES archives are read with zip4j, which checks that the
 * instructions entry opens without a password and that the wrong password is reported. An argument
 * list without file pairs must throw an exception with a fixed message.
 */
package com.obteria.envoy;

import com.obteria.util.StreamOperation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import junit.framework.TestCase;
import net.lingala.zip4j.exception.ZipException;

public class ZIPFilesTest extends TestCase {

    /**
     * setUp recreates all three files before every test method.
     */
    File a;
    File b;
    File out;

    /**
     * Writes the text with the platform default charset and schedules the file for deletion when
     * the JVM exits.
     */
    static File textFile(String prefix, String text) throws IOException {
        File f = File.createTempFile(prefix, ".txt");
        f.deleteOnExit();
        FileOutputStream os = new FileOutputStream(f);
        os.write(text.getBytes());
        os.close();
        return f;
    }

    protected void setUp() throws Exception {
        StringBuffer text = new StringBuffer();
        // 2000 numbered lines give a larger, repetitive input than the one-line second file.
        for (int i = 0; i < 2000; i++) {
            text.append("line ").append(i).append('\n');
        }
        a = textFile("first", text.toString());
        b = textFile("second", "second file");
        out = File.createTempFile("files", ".zip");
        out.deleteOnExit();
    }

    static String read(ZipFile zip, String name) throws IOException {
        // Reads the named entry fully into a string through StreamOperation.
        return StreamOperation.readStreamToString(zip.getInputStream(zip.getEntry(name)));
    }

    public void testZipDeflated() throws Throwable {
        // Strength "0" with an empty password means no encryption. Each source is followed by its
        // entry name, and an entry name may include a folder, as in dir/b.txt.
        ZIPFiles.main(new String[] { out.getPath(), "0", "", "read me", a.getPath(), "a.txt", b.getPath(), "dir/b.txt" });

        ZipFile zip = new ZipFile(out);
        Enumeration entries = zip.entries();
        // The instructions entry is expected first, then the sources in argument order.
        String[] names = { "_Decryption Instructions.txt", "a.txt", "dir/b.txt" };
        for (int i = 0; i < names.length; i++) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            assertEquals(names[i], entry.getName());
            assertEquals(ZipEntry.DEFLATED, entry.getMethod());
        }
        // Exactly three entries: nothing beyond the instructions and the two sources.
        assertFalse(entries.hasMoreElements());
        assertEquals("read me", read(zip, names[0]));
        assertEquals(StreamOperation.readStreamToString(new java.io.FileInputStream(a)), read(zip, "a.txt"));
        assertEquals("second file", read(zip, "dir/b.txt"));
        zip.close();
    }

    public void testInvalidArgumentCount() throws Throwable {
        try {
            // Three arguments leave out the instruction text and all file pairs.
            ZIPFiles.main(new String[] { out.getPath(), "0", "" });
            fail();
        } catch (Exception e) {
            assertEquals("Invalid argument count", e.getMessage());
        }
    }

    /**
     * AES entries open with the password and are refused with another; the instructions need
     * none.
     */
    public void testZipEncrypted() throws Throwable {
        String[] strengths = { "256", "128" };
        for (int i = 0; i < strengths.length; i++) {
            // The file is deleted before each run, so each strength starts without the previous
            // run's archive or setUp's empty temp file.
            out.delete();
            ZIPFiles.main(new String[] { out.getPath(), strengths[i], "secret", "read me", b.getPath(), "b.txt" });

            net.lingala.zip4j.ZipFile zip = new net.lingala.zip4j.ZipFile(out, "secret".toCharArray());
            assertTrue(zip.getFileHeader("b.txt").isEncrypted());
            assertEquals("second file", StreamOperation.readStreamToString(zip.getInputStream(zip.getFileHeader("b.txt"))));
            // This zip4j instance has no password, so reading the instructions shows that entry is
            // stored unencrypted.
            zip = new net.lingala.zip4j.ZipFile(out);
            assertEquals("read me", StreamOperation.readStreamToString(zip.getInputStream(zip.getFileHeader("_Decryption Instructions.txt"))));
            // With a wrong password, zip4j fails on the first read of the AES entry and reports
            // the WRONG_PASSWORD type.
            zip = new net.lingala.zip4j.ZipFile(out, "wrong".toCharArray());
            try {
                zip.getInputStream(zip.getFileHeader("b.txt")).read();
                fail();
            } catch (ZipException e) {
                assertEquals(ZipException.Type.WRONG_PASSWORD, e.getType());
            }
        }
    }
}
