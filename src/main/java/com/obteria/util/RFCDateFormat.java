package com.obteria.util;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class RFCDateFormat extends SimpleDateFormat {

	private static final long serialVersionUID = 3545797663262849328L;

	public RFCDateFormat()
	{
		super("EEE, dd MMM yyyy HH:mm:ss 'GMT'");
		// The literal 'GMT' in the pattern is correct only because the zone is fixed to UTC.
		this.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
}
