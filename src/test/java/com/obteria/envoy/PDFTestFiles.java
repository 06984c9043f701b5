/*
 * Builds small test PDFs in which each page's width encodes its page number and the height is
 * always 500. The tests that extract or merge pages can then tell which source pages ended up
 * where. A single text field is added after all pages are written.
 */
package com.obteria.envoy;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.TextField;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Test helper: PDFs whose page n is firstWidth + n points wide, with a text field "name".
 */
public class PDFTestFiles {

    static File write(File f, int pages, int firstWidth, String name) throws Exception {
        // The first page is opened at document.open with this size, so page 1 is already
        // firstWidth + 1 wide before the loop starts.
        Document document = new Document(new Rectangle(firstWidth + 1, 500));
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(f));
        document.open();
        for (int n = 1; n <= pages; n++) {
            // iText applies a new page size to the next page it starts, so calling it before
            // newPage gives page n the width firstWidth + n.
            document.setPageSize(new Rectangle(firstWidth + n, 500));
            // Page 1 was started by open, so newPage is called only for later pages.
            if (n > 1) {
                document.newPage();
            }
            document.add(new Paragraph("Page " + n));
        }
        // The field is added after the loop, so it goes onto the page that is current at that
        // point, which is the last page.
        TextField field = new TextField(writer, new Rectangle(20, 400, 150, 420), "name");
        field.setText(name);
        writer.addAnnotation(field.getTextField());
        document.close();
        return f;
    }
}
