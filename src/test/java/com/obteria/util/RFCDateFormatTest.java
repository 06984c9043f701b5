package com.obteria.util;

import java.util.Date;
import java.util.Locale;

import junit.framework.TestCase;

public class RFCDateFormatTest extends TestCase {

    public void testFormat() {
        // 1994-11-06 08:49:37 UTC, the example date of RFC 1123's successors
        assertEquals("Sun, 06 Nov 1994 08:49:37 GMT", new RFCDateFormat().format(new Date(784111777000L)));
        // The same under another default locale
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("Sun, 06 Nov 1994 08:49:37 GMT", new RFCDateFormat().format(new Date(784111777000L)));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
