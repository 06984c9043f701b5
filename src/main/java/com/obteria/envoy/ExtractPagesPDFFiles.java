/*
 * Copies the pages chosen by a page definition from one PDF into a new, optionally encrypted PDF.
 * main checks for exactly seven arguments, folds the permission digits into a bitmask and hands
 * everything to extractAndEncrypt. That method parses the page definition into a PageSelector,
 * then walks every source page through PdfCopy and keeps only the pages the selector accepts.
 * While it runs it prints '.' for each copied page and '_' for each skipped one.
 */
package com.obteria.envoy;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PRAcroForm;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExtractPagesPDFFiles {
	/**
	 * These constants are indexes into the args array of main, in the order the usage line gives.
	 */
	private static final int OUTPUT_FILE = 0;
	private static final int USER_PASSWORD = 1;
	private static final int OWNER_PASSWORD = 2;
	private static final int PERMISSIONS = 3;
	private static final int STRENGTH = 4;
	private static final int PAGE_DEF = 5;

	private static final int INPUT_FILE = 6;

	/**
	 * Digit k of the permissions argument switches on permit[k], so the order here must match the
	 * order usage prints.
	 */
	private static final int[] permit = { PdfWriter.AllowPrinting, PdfWriter.AllowModifyContents, PdfWriter.AllowCopy, PdfWriter.AllowModifyAnnotations,
			PdfWriter.AllowFillIn /* 128 bit only */, PdfWriter.AllowScreenReaders /* 128 bit only */, PdfWriter.AllowAssembly /* 128 bit only */,
			PdfWriter.AllowDegradedPrinting /* 128 bit only */, };

	private static void usage() {
		System.out.println("usage: output_file user_password owner_password permissions 128|40 page_def input_file");
		System.out.println("permissions is 8 digit long 0 or 1. Each digit has a particular security function:");
		System.out.println();
		System.out.println("AllowPrinting");
		System.out.println("AllowModifyContents");
		System.out.println("AllowCopy");
		System.out.println("AllowModifyAnnotations");
		System.out.println("AllowFillIn (128 bit only)");
		System.out.println("AllowScreenReaders (128 bit only)");
		System.out.println("AllowAssembly (128 bit only)");
		System.out.println("AllowDegradedPrinting (128 bit only)");
		System.out.println("Example permissions to copy and print would be: 10100000");
	}

	public static void main(String[] args) throws Throwable {
		// A permissions argument longer than permit, one digit per entry, is refused too.
		if (args.length != 7 || args[PERMISSIONS].length() > permit.length) {
			usage();
			return;
		}

		// A string shorter than eight digits is accepted, and the permissions for the missing
		// positions stay off.
		int permissions = 0;
		String permissionString = args[PERMISSIONS];

		for (int k = 0; k < permissionString.length(); ++k) {
			// Any character other than '0' sets the bit. For example, "10100000" yields
			// AllowPrinting | AllowCopy.
			permissions |= (permissionString.charAt(k) == '0' ? 0 : permit[k]);
		}

		File destFile = new File(args[OUTPUT_FILE]);
		File srcFile = new File(args[INPUT_FILE]);
		extractAndEncrypt(destFile, srcFile, args[STRENGTH], args[USER_PASSWORD], args[OWNER_PASSWORD], permissions, args[PAGE_DEF]);

		System.out.println("Done.");
	}

	private static void extractAndEncrypt(File destFile, File sourceFile, String strength, String userPassword, String ownerPassword, int permissions,
			String pageDef) throws IOException, PageSelector.InvalidPageRangeException {
		try {
			// The selector is built before anything else, so a page definition that fails to parse
			// stops the run before the output file is created.
			PageSelector selector = new PageSelector(pageDef);

			final PdfReader reader = new PdfReader(sourceFile.getPath());
			int totalPages = reader.getNumberOfPages();
			System.out.println(new StringBuffer("There are ").append(totalPages).append(" pages in the original file.").toString());

			// The output document takes its initial size from page 1, with that page's rotation
			// applied.
			Document document = new Document(reader.getPageSizeWithRotation(1));
			PdfCopy writer = new PdfCopy(document, new FileOutputStream(destFile.getPath()));

			// Encryption is applied only when a strength is given and at least one password is
			// non-empty. Any strength other than "128" selects 40-bit. It must be set before
			// document.open().
			if (!"".equals(strength) && (!"".equals(userPassword) || !"".equals(ownerPassword))) {
				writer.setEncryption(strength.equals("128"), userPassword, ownerPassword, permissions);
			}

			document.open();

			int currentPage = 0;
			PdfImportedPage page;
			// Pages are numbered from 1, so the loop runs up to and including totalPages.
			for (currentPage = 1; currentPage <= totalPages; ++currentPage) {
				// This breaks the progress line before pages 80, 160 and so on.
				if ((currentPage % 80) == 0) {
					System.out.println();
				}

				if (selector.accept(currentPage)) {
					System.out.print(".");
					page = writer.getImportedPage(reader, currentPage);
					writer.addPage(page);
				} else {
					System.out.print("_");
				}

			}

			// Form fields are copied only when the source has an AcroForm.
			PRAcroForm form = reader.getAcroForm();
			if (form != null) {
				writer.copyAcroForm(reader);
			}

			// Closing the document finishes writing the output file.
			document.close();

		} catch (DocumentException e) {
			// Only the message is carried over into the IOException, and the original exception is
			// not attached as its cause.
			throw new IOException(e.getMessage());
		}

	}
}
