/*
 * Runs ExtractPagesPDFFiles.main on a generated five-page PDF and checks the result with a
 * separate PdfReader: the password protection, the page count, which source pages were kept, the
 * permission bits and the form field. The page widths written by PDFTestFiles show which source
 * pages survived. A second test checks that a call with no input file prints the usage text.
 */
package com.obteria.envoy;

import com.lowagie.text.exceptions.BadPasswordException;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.obteria.util.PrintedOutput;

import java.io.File;

import junit.framework.TestCase;

public class ExtractPagesPDFFilesTest extends TestCase {

    /**
     * Pages 2, 3 and 5 of five, the last holding the field, encrypted with 128 bits, copy and print allowed, the form kept.
     */
    public void testExtractEncrypted() throws Throwable {
        File in = PDFTestFiles.write(File.createTempFile("source", ".pdf"), 5, 200, "value");
        File out = File.createTempFile("pages", ".pdf");
        in.deleteOnExit();
        out.deleteOnExit();
        // The arguments are, in order: output path, user password, owner password, permission
        // string, key length, page selection, then the input files.
        ExtractPagesPDFFiles.main(new String[] { out.getPath(), "user", "owner", "10100000", "128", "2-3,5", in.getPath() });

        try {
            // Opening without a password must throw BadPasswordException, so reaching fail() means
            // the user password was not applied.
            new PdfReader(out.getPath());
            fail();
        } catch (BadPasswordException e) {
        }
        PdfReader reader = new PdfReader(out.getPath(), "user".getBytes());
        assertTrue(reader.isEncrypted());
        assertEquals(3, reader.getNumberOfPages());
        // Source page n is 200 + n points wide, so output page 1 at 202 is source page 2, and
        // output page 3 at 205 is source page 5.
        assertEquals(202f, reader.getPageSize(1).getWidth(), 0.1f);
        assertEquals(205f, reader.getPageSize(3).getWidth(), 0.1f);
        int permissions = reader.getPermissions();
        // Each permission is one bit of the mask: copying must be set and modifying contents must
        // be clear.
        assertTrue((permissions & PdfWriter.AllowCopy) != 0);
        assertTrue((permissions & PdfWriter.AllowModifyContents) == 0);
        assertEquals("value", reader.getAcroFields().getField("name"));
        reader.close();
    }

    public void testUsage() throws Throwable {
        String printed = new PrintedOutput() {
            protected void run() throws Throwable {
                // There are six arguments and no input file after the page selection, so main is
                // expected to print the usage text instead of writing anything.
                ExtractPagesPDFFiles.main(new String[] { "out.pdf", "", "", "10100000", "128", "ALL" });
            }
        }.get();
        assertTrue(printed.startsWith("usage:"));
    }
}
