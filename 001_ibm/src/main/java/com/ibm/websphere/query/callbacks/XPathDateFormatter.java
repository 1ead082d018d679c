package com.ibm.websphere.query.callbacks;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Writes a date as the xs:dateTime text the repository's XPath queries compare with, in UTC with
 * milliseconds (2004-05-06T07:08:09.123Z). Every text has the same width, so texts compare as the
 * dates do.
 */
public class XPathDateFormatter {
	private static final XPathDateFormatter INSTANCE = new XPathDateFormatter();

	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

	private XPathDateFormatter() {
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public static XPathDateFormatter getInstance() {
		return INSTANCE;
	}

	public String format(Date date) {
		synchronized (format) {
			return format.format(date);
		}
	}
}
