package com.obteria.util;

import java.util.List;
import java.util.Map;

import junit.framework.Assert;
import junit.framework.TestCase;

/**
 * Each value is read as the first element of the list stored under its name.
 */
public class HTMLUtilitiesTest extends TestCase {
	public HTMLUtilitiesTest(String name) {
		super(name);
	}

	public void test1() throws InvalidParameterException {
		Map params = HTMLUtilities.getParamsFromTag("<MAESTRO hello=there>");
		List vals = (List) params.get("hello");
		Assert.assertTrue("there".equals(vals.get(0)));
	}    
	public void test2() throws InvalidParameterException {
		Map params = HTMLUtilities.getParamsFromTag("<MAESTRO hello=\"there\">");
		List vals = (List) params.get("hello");
		Assert.assertTrue("there".equals(vals.get(0)));

	}
	public void test3() throws InvalidParameterException {
		Map params = HTMLUtilities.getParamsFromTag("<MAESTRO hello=\"there = 2\">");
		List vals = (List) params.get("hello");
		Assert.assertTrue("there = 2".equals(vals.get(0)));

	}
	public void test4() throws InvalidParameterException {
		Map params = HTMLUtilities.getParamsFromTag("<MAESTRO   hello=\"there = 2\"  >  ");
		List vals = (List) params.get("hello");
		Assert.assertTrue("there = 2".equals(vals.get(0)));

	}
	/**
	 * An unclosed quote must throw; reaching the next line fails the test.
	 */
	public void test5()  {
		try
		{
			HTMLUtilities.getParamsFromTag("<MAESTRO   hello=\"there = 2 >  ");
			Assert.assertTrue(false);
		} 
		catch (InvalidParameterException e)
		{
			Assert.assertTrue(true);
		}
	}
    /**
     * A string with no tag name still parses, because indexOf finds the leading space.
     */
    public void test6() throws InvalidParameterException {
	    Map params = HTMLUtilities.getParamsFromTag(" a=\"b\" ");
	    List vals = (List) params.get("a");
	    Assert.assertTrue("b".equals(vals.get(0)));
	}
}
