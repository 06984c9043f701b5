package com.obteria.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HTMLUtilities 
{
	private HTMLUtilities()
	{		
	}
	
	/**
	 * 
	 * @param params A Map mapping string names to a string or array of string values
	 * @return An HTML query String (without a leading question mark for parameters)
	 */
	public static String getQueryStringForParameters(Map params)
	{
		// Every pair, the first included, is written with a leading '&', which is then dropped at
		// the end. For example, {a="1"} builds "&a=1" and returns "a=1".
		StringBuffer q = new StringBuffer();
		Iterator iter = params.keySet().iterator();
		while (iter.hasNext())
		{
			try 
			{
				String paramName = (String) iter.next();
				Object vals = params.get(paramName);
				
				String[] valArray = null;
				// A String becomes a one-element array. Any other non-null value must be a
				// String[], or the cast throws ClassCastException.
				if (vals instanceof String)
				{
					valArray = new String[] { (String) vals };
				}
				else if (vals == null)
				{
					valArray = null;
				}
				else
				{
					valArray = (String[]) vals;
				}
				
				q.append('&');
				q.append(URLEncoder.encode(paramName, "UTF-8"));
				// A null value writes the name with no '='. Each further array entry repeats the
				// name after a '&', and a null entry writes it with no '=' the same way.
				if (valArray != null)
				{
					for (int i=0; i<valArray.length; i++)
					{
						String paramValue = valArray[i];
						if (i > 0)
						{
							q.append('&');
							q.append(URLEncoder.encode(paramName, "UTF-8"));
						}
						if (paramValue != null)
						{
							q.append('=');
							q.append(URLEncoder.encode(paramValue, "UTF-8"));
						}
					}
				}
			}
			catch (UnsupportedEncodingException e)
			{
				// Java always supports UTF-8, so this branch is not expected to run.
				e.printStackTrace();
			}
		}
		
		if (q.length() > 0)
		{
			q.deleteCharAt(0);
		}
		
		return q.toString();
	}

	/** 
	 * Goes through a tag <NAME p1=value1 p2="value 2">
	 * and returns a map of parameters.  Nested quotes are unsupported (and
	 * are probably fatal.
	 */
	public static Map getParamsFromTag(String tag) throws InvalidParameterException
	{
		Map params = new HashMap();
		StringBuffer name = new StringBuffer();
		StringBuffer val = new StringBuffer();
		StringBuffer out = null;
		
		boolean inString = false;
		
		// Parsing starts at the first space, which skips the tag name. With no space, indexOf
		// gives -1 and the whole string is read as parameters.
		int i = tag.indexOf(' ');
		int qlen = tag.length();
		out = name;		
		while (i < qlen)
		{
			// Past the end, one extra space is fed in so the last pair is stored even without a
			// closing '>'.
			char c = ++i < qlen ? tag.charAt(i) : ' ';
			if (inString)
			{
				if (c == '"')
				{
					inString = false;
				}
				else
				{
					out.append(c);
				}
			}
			else // when we're not in a string...
			{
				if (c == ' ' || c == '>')
				{	
					String nameStr = cleanEscapes(name.toString());
					String valStr = cleanEscapes(val.toString());
                    
					// Empty names are dropped, so repeated spaces and the final '>' add nothing.
					if (nameStr.length() > 0)
					{					
						List valList = (List) params.get(nameStr);
						if (valList == null)
						{
							valList = new LinkedList();
							params.put(nameStr, valList);
						}

						valList.add(valStr);
					}
					name.setLength(0);
					val.setLength(0);
					out = name;
				}
				else if (c == '=')
				{
					out = val;
				}
				else if (c == '"')
				{
					inString = true;
				}
				else
				{
					out.append(c);
				}
			}
		}
		
		if (inString)
		{
			// The reported position is one past the last character.
			throw new InvalidParameterException("Unexpected end of parameter string in tag " + tag + " - Expected '\"' at position "+i);
		}
		
		return params;
	}
	
	/** 
	 * Goes through a string like:
	 * p1=value1&p2=value2&p3="value 3"
	 * 
	 * @param q
	 * @return A Map of lists of parameter values
	 */
	public static Map getParamsFromQuery(String q) throws InvalidParameterException
	{
		Map params = new HashMap();
		StringBuffer name = new StringBuffer();
		StringBuffer val = new StringBuffer();
		StringBuffer out = null;
		
		boolean inString = false;
		boolean readingName = true;
		
		int i = -1;
		int qlen = q.length();
		out = name;		
		while (i < qlen)
		{
			char c = ++i < qlen ? q.charAt(i) : '&';
			if (inString)
			{
				if (c == '"')
				{
					inString = false;
				}
				else
				{
					out.append(c);
				}
			}
			else // when we're not in a string...
			{
				if (c == '&')
				{
					// Unlike tag parsing, empty names are kept. For example, "a=1&&b" stores
					// ""=[""] and b=[""].
					String nameStr = cleanEscapes(name.toString());
					String valStr = cleanEscapes(val.toString());

					List valList = (List) params.get(nameStr);
					if (valList == null)
					{
						valList = new LinkedList();
						params.put(nameStr, valList);
					}

					valList.add(valStr);
					
					name.setLength(0);
					val.setLength(0);
					out = name;
					readingName = true;
				}
				else if (c == '=' && readingName)
				{
					readingName = false;
					out = val;
				}
				else if (c == '"')
				{
					inString = true;
				}
				else
				{
					out.append(c);
				}
			}
		}
		
		if (inString)
		{
			throw new InvalidParameterException("Unexpected end of query string " + q + " - Expected '\"' at position "+i);
		}
		
		return params;
	}
	
	/**
	 * A malformed % escape makes URLDecoder throw IllegalArgumentException, which is not caught
	 * here.
	 */
	private static String cleanEscapes(String s)
	{
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return s;
	}

}
