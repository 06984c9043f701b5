package com.obteria.util;

import java.io.File;
import java.io.FileWriter;

import junit.framework.Assert;
import junit.framework.TestCase;

public class INIReaderTest extends TestCase  {

	public void testGetValue() throws Exception {
		// This test writes its INI file; names differ in case from those asked for, and the key
		// also stands in an earlier section, another in a later one.
		File ini = File.createTempFile("worldox", ".ini");
		ini.deleteOnExit();
		FileWriter w = new FileWriter(ini);
		w.write("[General]\nHome=C:\\other\n[eafile]\nPath=x\nHOME=..\\worldox\\Shared\n[Later]\nOnly=1\n");
		w.close();
		INIReader r = new INIReader(ini);
		String val = r.getValue("EAFILE", "Home");
		Assert.assertTrue("..\\worldox\\Shared".equals(val));
		Assert.assertNull(r.getValue("EAFILE", "Missing"));
		Assert.assertNull(r.getValue("Missing", "Home"));
		Assert.assertNull(r.getValue("EAFILE", "Only"));
	}
}
