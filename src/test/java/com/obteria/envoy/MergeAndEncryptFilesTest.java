/*
 * Merges two generated PDFs whose form fields share the name "name" and reads the result back with
 * the owner password. It checks the page order through the page widths and checks that each field
 * now has a name taken from its file. A second test checks that bad argument lists print the usage
 * text. Each test works in its own temporary folder, which setUp creates and tearDown empties and
 * removes.
 */
package com.obteria.envoy;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;
import com.obteria.util.PrintedOutput;

import java.io.File;

import junit.framework.TestCase;

public class MergeAndEncryptFilesTest extends TestCase {

    File dir;

    protected void setUp() throws Exception {
        // createTempFile reserves a unique name; deleting that file and calling mkdir turns the
        // name into an empty folder.
        dir = File.createTempFile("merge", "");
        dir.delete();
        dir.mkdir();
    }

    protected void tearDown() throws Exception {
        // Only the folder's direct entries are deleted, because the tests create no subfolders;
        // dir.delete then succeeds on the empty folder.
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
        dir.delete();
    }

    /**
     * Two inputs with a same-named field: all pages in order, each field renamed after its file.
     */
    public void testMergeEncrypted() throws Throwable {
        File a = PDFTestFiles.write(new File(dir, "a.pdf"), 3, 200, "from a");
        File b = PDFTestFiles.write(new File(dir, "b.pdf"), 2, 400, "from b");
        File out = new File(dir, "m.pdf");
        // The user password is empty, so the output is opened below with the owner password.
        MergeAndEncryptFiles.main(new String[] { out.getPath(), "", "owner", "11110000", "128", a.getPath(), b.getPath() });

        PdfReader reader = new PdfReader(out.getPath(), "owner".getBytes());
        assertTrue(reader.isEncrypted());
        assertEquals(5, reader.getNumberOfPages());
        // File a gives widths 201 to 203 and file b gives 401 and 402, so this sequence proves
        // that a's pages come first, in their own order.
        float[] widths = { 201, 202, 203, 401, 402 };
        for (int i = 0; i < widths.length; i++) {
            assertEquals(widths[i], reader.getPageSize(i + 1).getWidth(), 0.1f);
        }
        AcroFields fields = reader.getAcroFields();
        // Two fields rather than one shows that the same-named fields were kept apart instead of
        // being joined.
        assertEquals(2, fields.getFields().size());
        assertEquals("from a", fields.getField("name_a_pdf"));
        assertEquals("from b", fields.getField("name_b_pdf"));
        reader.close();
    }

    /**
     * Too few arguments, or permissions that are not eight characters, print the usage.
     */
    public void testUsage() throws Throwable {
        // The first list stops before any input file; the second has a permission string of four
        // characters instead of eight.
        final String[][] argLists = { { "out.pdf", "", "", "11110000", "128" }, { "out.pdf", "", "", "1111", "128", "a.pdf" } };
        for (int i = 0; i < argLists.length; i++) {
            final String[] args = argLists[i];
            String printed = new PrintedOutput() {
                protected void run() throws Throwable {
                    MergeAndEncryptFiles.main(args);
                }
            }.get();
            // The check uses indexOf rather than startsWith, so other text may be printed before
            // the usage line.
            assertTrue(printed.indexOf("usage:") != -1);
        }
    }
}
