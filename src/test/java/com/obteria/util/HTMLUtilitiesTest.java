/*
 * JUnit 3 tests for HTMLUtilities covering attribute parsing from a tag, query-string building
 * from a map, and query-string parsing. Each parse maps a name to a List of values, so the tests
 * read element 0 or compare whole lists.
 */
package com.obteria.util;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;
import junit.framework.TestCase;

public class HTMLUtilitiesTest extends TestCase {
	public HTMLUtilitiesTest(String name) {
		super(name);
	}

	public void testTagValue() throws InvalidParameterException {
		Map params = HTMLUtilities.getParamsFromTag("<MAESTRO hello=there>");
		List vals = (List) params.get("hello");
		Assert.assertTrue("there".equals(vals.get(0)));
	}    
	public void testTagQuotedValue() throws InvalidParameterException {
		Map params = HTMLUtilities.getParamsFromTag("<MAESTRO hello=\"there\">");
		List vals = (List) params.get("hello");
		Assert.assertTrue("there".equals(vals.get(0)));

	}
	public void testTagQuotedValueWithSpaces() throws InvalidParameterException {
		Map params = HTMLUtilities.getParamsFromTag("<MAESTRO hello=\"there = 2\">");
		List vals = (List) params.get("hello");
		Assert.assertTrue("there = 2".equals(vals.get(0)));

	}
	public void testTagExtraSpaces() throws InvalidParameterException {
		// The extra spaces yield empty names, which getParamsFromTag skips, so only "hello" gets
		// an entry.
		Map params = HTMLUtilities.getParamsFromTag("<MAESTRO   hello=\"there = 2\"  >  ");
		List vals = (List) params.get("hello");
		Assert.assertTrue("there = 2".equals(vals.get(0)));

	}
	public void testTagUnclosedQuote()  {
		try
		{
			// The quote never closes, so parsing ends still inside a string and throws; if it
			// returned instead, assertTrue(false) fails the test.
			HTMLUtilities.getParamsFromTag("<MAESTRO   hello=\"there = 2 >  ");
			Assert.assertTrue(false);
		} 
		catch (InvalidParameterException e)
		{
			Assert.assertTrue(true);
		}
	}
    public void testTagWithoutName() throws InvalidParameterException {
	    // The first space is at index 0, so scanning starts there and "a" is still read as a name.
	    Map params = HTMLUtilities.getParamsFromTag(" a=\"b\" ");
	    List vals = (List) params.get("a");
	    Assert.assertTrue("b".equals(vals.get(0)));
	}

	public void testQueryString() {
		// LinkedHashMap keeps insertion order, which the expected string depends on.
		Map params = new LinkedHashMap();
		params.put("a", "x y");
		params.put("b", new String[] { "1&2", "3" });
		params.put("c", null);
		// "x y" encodes to "x+y", "1&2" to "1%262", the array repeats the name b, and the null
		// value writes a bare "c".
		Assert.assertEquals("a=x+y&b=1%262&b=3&c", HTMLUtilities.getQueryStringForParameters(params));
	}

	/**
	 * A repeated name collects its values in order; an unclosed quote is refused.
	 */
	public void testParamsFromQuery() throws InvalidParameterException {
		// The repeated p1 collects both values in order; "%26" decodes to "&", and the quotes
		// around "value 3" are dropped.
		Map params = HTMLUtilities.getParamsFromQuery("p1=value1&p2=\"value 3\"&p1=x%26y");
		Assert.assertEquals(Arrays.asList(new String[] { "value1", "x&y" }), params.get("p1"));
		Assert.assertEquals(Arrays.asList(new String[] { "value 3" }), params.get("p2"));
		try {
			HTMLUtilities.getParamsFromQuery("p1=\"value");
			Assert.fail();
		} catch (InvalidParameterException e) {
		}
	}
}
