package com.obteria.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class StreamOperation {
	
	private StreamOperation()
	{
		
	}
	
	public static void sendStream(InputStream is, OutputStream os, int bufsize)
		throws IOException
	{
		byte[] buf = new byte[bufsize];
		int n = 0;
		// Neither stream is closed or flushed here. A bufsize of 0 copies nothing.
		while ((n = is.read(buf)) > 0)
		{
			os.write(buf, 0, n);
		}
	}
	
	public static void sendStream(InputStream is, OutputStream os)
		throws IOException
	{
		sendStream(is, os, 2048);
	}
	
	

	
	public static String readStreamToString(InputStream stream) {
		
		
		StringBuffer buffer = new StringBuffer();		
		// Decodes with the platform default charset. Reading ends at end of stream. On IOException,
		// the text read so far is returned.
		InputStreamReader reader = new InputStreamReader(stream);
		int siz = 0;
		char[] buf = new char[1024];
		try {
			do {
				siz = reader.read(buf);
				if (siz > 0)
					buffer.append(buf, 0, siz);
			} while (siz != -1);
		}
		
		catch (IOException e) {
				e.printStackTrace();
		}
		return buffer.toString();
	}

}
