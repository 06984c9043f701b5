/*
 * Adds one stored, one deflated, one AES-encrypted and one encrypted-and-deflated entry through
 * the ezip ZipFile, on top of a file that already holds 100000 bytes. It then reads the archive
 * with zip4j to check each entry's name, whether it is encrypted, its key strength, its
 * compression method and its contents.
 */
package com.obteria.ezip;

import com.obteria.util.StreamOperation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import junit.framework.TestCase;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionMethod;

public class ZipFileTest extends TestCase {

    /**
     * One entry of each kind, over a longer file; another zip reader finds each with its method
     * and contents.
     */
    public void testAddZipEntry() throws Exception {
        File f = File.createTempFile("entries", ".zip");
        f.deleteOnExit();
        // Fills the file with 100000 zero bytes first, so the test covers writing an archive into
        // an existing file that is longer than the archive.
        FileOutputStream old = new FileOutputStream(f);
        old.write(new byte[100000]);
        old.close();
        // The key strengths are given as shorts, in bits; both encrypted entries use the password
        // "secret".
        ZipEntry[] entries = { new ZipEntry("stored.txt"), new DeflatedZipEntry("deflated.txt"),
                new EncryptedZipEntry("encrypted.txt", (short) 256, "secret"),
                new EncryptedDeflatedZipEntry("both.txt", (short) 128, "secret") };
        ZipFile zipFile = new ZipFile(f, "rw");
        for (int i = 0; i < entries.length; i++) {
            zipFile.addZipEntry(entries[i], new ByteArrayInputStream(("contents of " + entries[i].getFileName()).getBytes()));
        }
        zipFile.close();

        // These arrays match entries by index. For an AES entry the real compression method is
        // held in the AES extra data record, because the header's own method field holds the AES
        // marker.
        CompressionMethod[] methods = { CompressionMethod.STORE, CompressionMethod.DEFLATE, CompressionMethod.STORE, CompressionMethod.DEFLATE };
        AesKeyStrength[] strengths = { null, null, AesKeyStrength.KEY_STRENGTH_256, AesKeyStrength.KEY_STRENGTH_128 };
        net.lingala.zip4j.ZipFile zip = new net.lingala.zip4j.ZipFile(f, "secret".toCharArray());
        for (int i = 0; i < entries.length; i++) {
            // zip4j returns the headers in the order the entries were added.
            FileHeader header = (FileHeader) zip.getFileHeaders().get(i);
            assertEquals(entries[i].getFileName(), header.getFileName());
            assertEquals(strengths[i] != null, header.isEncrypted());
            if (strengths[i] != null) {
                assertEquals(strengths[i], header.getAesExtraDataRecord().getAesKeyStrength());
                assertEquals(methods[i], header.getAesExtraDataRecord().getCompressionMethod());
            } else {
                assertEquals(methods[i], header.getCompressionMethod());
            }
            assertEquals("contents of " + entries[i].getFileName(), StreamOperation.readStreamToString(zip.getInputStream(header)));
        }
        zip.close();
    }
}
