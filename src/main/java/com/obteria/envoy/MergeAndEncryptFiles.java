package com.obteria.envoy;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfCopyFields;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Merges the PDF files given on the command line into one, optionally encrypted, file.
 */
public class MergeAndEncryptFiles {

	/**
	 * Argument positions; every argument from index 5 on is an input file.
	 */
	private static final int OUTPUT_FILE = 0;
	private static final int USER_PASSWORD = 1;
	private static final int OWNER_PASSWORD = 2;
	private static final int PERMISSIONS = 3;
	private static final int STRENGTH = 4;

	private static final int INPUT_FILE1 = 5;

	private static final int[] permit = { PdfWriter.AllowPrinting, PdfWriter.AllowModifyContents, PdfWriter.AllowCopy, PdfWriter.AllowModifyAnnotations,
			PdfWriter.AllowFillIn /* 128 bit only */, PdfWriter.AllowScreenReaders /* 128 bit only */, PdfWriter.AllowAssembly /* 128 bit only */,
			PdfWriter.AllowDegradedPrinting /* 128 bit only */, };

	private static void usage() {
		System.out.println("usage: output_file user_password owner_password permissions 128|40 input_file1 input_file2 input_file3 ...");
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

	/**
	 * Command-line start point
	 */
	public static void main(String[] args) throws Throwable {
		System.out.println("PDF document merger and encryptor");

		// Needs an output file, four settings and at least one input file. The permissions
		// argument must be exactly eight characters, one per permit entry.
		if (args.length < 6 || args[PERMISSIONS].length() != permit.length) {
			usage();
		} else {

			int permissions = 0;
			String permissionString = args[PERMISSIONS];

			for (int k = 0; k < permissionString.length(); ++k) {
				// Any character other than '0' sets the flag, so "10100000" gives AllowPrinting |
				// AllowCopy.
				permissions |= (permissionString.charAt(k) == '0' ? 0 : permit[k]);
			}

			// Input files are merged in the order they appear on the command line.
			LinkedList fileList = new LinkedList();
			for (int i = INPUT_FILE1; i < args.length; i++) {
				fileList.add(new File(args[i]));
			}

			File destFile = new File(args[OUTPUT_FILE]);
			mergePDF(destFile, fileList, args[STRENGTH], args[USER_PASSWORD], args[OWNER_PASSWORD], permissions);

			System.out.println("Done.");
		}
	}

	private static void mergePDF(File destPDF, LinkedList sourcePDFList, String strength, String userPassword, String ownerPassword, int permissions)
			throws IOException {
		// This is to prevent changing the caller's object
		LinkedList sourcePDFs = (LinkedList) sourcePDFList.clone();

		try {
			PdfCopyFields writer = new PdfCopyFields(new FileOutputStream(destPDF.getPath()));

			// Encryption is applied only with a non-empty strength and at least one non-empty
			// password; any strength other than "128" gives 40-bit.
			if (!"".equals(strength) && (!"".equals(userPassword) || !"".equals(ownerPassword))) {
				writer.setEncryption(strength.equals("128"), userPassword, ownerPassword, permissions);
			}

			File f;
			while (sourcePDFs.size() > 0) {
				// Files are taken from the front of the copy, so documents are appended in list
				// order.
				f = (File) sourcePDFs.removeFirst();

				try {
					PdfReader reader = new PdfReader(f.getPath());
					AcroFields af = reader.getAcroFields();
					// The loop iterates over a copy because renameField changes the map that
					// getFields returns.
					HashMap fields = (HashMap) af.getFields().clone();
					Iterator iter = fields.keySet().iterator();

					// Mangle the field names by appending the file name, so
					// same-named fields from different files stay apart.
					while (iter.hasNext()) {
						String field = (String) iter.next();
						// For example, field "name" in a.pdf becomes "name_a_pdf"; iText refuses a '.'.
						af.renameField(field, new StringBuffer(field).append('_').append(f.getName().replace('.', '_')).toString());
					}

					writer.addDocument(reader);
				} catch (IOException e) {
					e.printStackTrace();
					// just propagate
					throw e;
				}
			}

			writer.close();
		} catch (DocumentException e) {
			// Only the message of the DocumentException is kept.
			throw new IOException(e.getMessage());
		}

	}
}
