package com.obteria.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads values from an INI file.  Keys and section names are treated as
 * case-insensitive but values are treated case-sensitively.
 * 
 * For example given the INI:
 * [sec1]
 * Key1=abcDEF
 * 
 * (section="SEC1", key="key1") => "abcDEF"
 *
 */
public class INIReader
{		File iniFile;
	
		/**
		 * Uses the iniFile passed in as the ini file to read values from.
		 * 
		 * @param iniFile
		 */
		public INIReader(File iniFile)
		{
			this.iniFile = iniFile;
		}
		
		/**
		 * Retrieves the value for (key name, section name).  
		 * The combination of that key name, in that section must be unique.
		 * The section and keyname are not case sensitive, but the value is.
		 * 
		 * 
		 * @param section The section name to retrieve the keyword's value from
		 * @param key The key name to retrieve the value for
		 * @return The value, or null if the key cannot be found
		 */
		public String getValue(String section, String key) throws IOException
		{
			// Both patterns match only at column 0, ignoring case. Leading whitespace, or spaces
			// before '=', stop a match. The value keeps every character after '=', trailing spaces
			// included.
			String secFind = ("[" + section + "]").toLowerCase();			
			int secFindLen = secFind.length();
			String keyFind = (key + "=").toLowerCase();
			int keyFindLen = keyFind.length();
			BufferedReader r = null;
			
			try
			{				
				r = new BufferedReader(new FileReader(iniFile));
				String line = r.readLine();
				while (line != null)
				{
					if (line.regionMatches(true, 0, secFind, 0, secFindLen))
					{
						// Once the header is found, lines are scanned to the next section header and
						// the first key match is returned.
						do 
						{
							if (line.regionMatches(true, 0, keyFind, 0, keyFindLen))
							{
								return line.substring(keyFindLen);
							}
							line = r.readLine();
						} while (line != null && !line.startsWith("["));
						return null;						
					}
					line = r.readLine();
				}
			}
			finally
			{
				// Close errors are ignored so they do not replace the result or the original
				// exception.
				if (r != null)
					try { r.close(); } catch (IOException e) { } 
			}
			
			return null;
		}
}
