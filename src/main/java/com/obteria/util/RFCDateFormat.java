package com.obteria.util;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class RFCDateFormat extends SimpleDateFormat {

	private static final long serialVersionUID = 3545797663262849328L;

	public RFCDateFormat()
	{
		// English day and month names, whatever the default locale, as RFC 1123 has them.
		super("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		// The literal 'GMT' in the pattern is correct only because the zone is fixed to UTC.
		this.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
}
