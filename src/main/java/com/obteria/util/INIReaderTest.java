package com.obteria.util;

import java.io.File;

import junit.framework.Assert;
import junit.framework.TestCase;

public class INIReaderTest extends TestCase  {

	public void testGetValue() throws Exception {
		// This test needs an INI file at this absolute path.
		INIReader r = new INIReader(new File("x:/wd2004/worldox.ini"));
		String val = r.getValue("EAFILE", "Home");
		Assert.assertTrue("..\\worldox\\Shared".equals(val));
	}
}
