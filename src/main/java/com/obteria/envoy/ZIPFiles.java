/*
 * Builds a ZIP archive from the command line with the ezip ZipFile. The arguments are the output
 * path, the encryption strength, the password, the instruction text, and then pairs of a source
 * path and an entry name. A non-empty instruction text is stored first, as an unencrypted deflated
 * entry. Each source pair is then added either deflated and encrypted or deflated only. If
 * anything fails, the output is marked for deletion at exit and the error is rethrown.
 */
package com.obteria.envoy;

import com.obteria.ezip.DeflatedZipEntry;
import com.obteria.ezip.EncryptedDeflatedZipEntry;
import com.obteria.ezip.ZipEntry;
import com.obteria.ezip.ZipFile;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ZIPFiles {

	/**
	 * This is the command-line start point.
	 */
	public static void main(String[] args) throws Throwable {
		File outFile;
		ZipFile zipFile = null;
		String[] files;
		InputStream origin = null;
		short encryptionStrength;
		String password;
		String decryptionInstructions;

		System.out.println("Begin ZIPFiles");

		if (args.length > 3) {
			// The remaining arguments alternate between a source path and an entry name, which is
			// why the loop below steps by two.
			files = new String[args.length - 4];
			System.arraycopy(args, 4, files, 0, files.length);

		} else {
			throw new Exception("Invalid argument count");
		}

		outFile = new File(args[0]);
		// A strength that is not a number throws a NumberFormatException here, before the output
		// file is touched.
		encryptionStrength = Short.parseShort(args[1]);
		password = args[2];
		decryptionInstructions = args[3];

		try {
			// Removes any earlier output file before ZipFile opens the path.
			outFile.delete();

			zipFile = new ZipFile(outFile, "rw");

			if (decryptionInstructions.length() > 0) {
				System.out.println("Adding decryption instructions");

				// The text is encoded with the platform default charset.
				byte[] decryptBytes = decryptionInstructions.getBytes();
				ByteArrayInputStream instructionStream = new ByteArrayInputStream(decryptBytes);
				ZipEntry decryptInstructionsEntry = new DeflatedZipEntry("_Decryption Instructions.txt");

				zipFile.addZipEntry(decryptInstructionsEntry, instructionStream);
			}

			InputStream dataSourceStream;

			for (int i = 0; i < files.length; i = i + 2) {
				System.out.println(new StringBuffer("Adding: ").append(files[i]).toString());
				dataSourceStream = new BufferedInputStream(new FileInputStream(files[i]));
				// origin tracks the latest source stream so that finally can close it if
				// addZipEntry throws. Closing an already closed stream again is harmless.
				origin = dataSourceStream;

				ZipEntry entry = null;
				// A password combined with any other strength, such as 40, falls through to
				// deflate only.
				if (password.length() > 0 && (encryptionStrength == 128 || encryptionStrength == 256)) {
					// deflate and encrypt
					entry = new EncryptedDeflatedZipEntry(files[i + 1], encryptionStrength, password);
				} else {
					// deflate only
					entry = new DeflatedZipEntry(files[i + 1]);
				}

				zipFile.addZipEntry(entry, dataSourceStream);

				origin.close();
			}

			// Closing writes the central directory, so a failure here goes to the handler below.
			zipFile.close();
			// Nulling the reference keeps finally from closing the archive a second time.
			zipFile = null;
		} catch (Throwable t) {
			// The partial archive is deleted when the JVM exits, after finally has closed it.
			outFile.deleteOnExit();
			t.printStackTrace();
			throw t;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
				}
			}

			if (origin != null) {
				try {
					origin.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
