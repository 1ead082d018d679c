package com.ibm.websphere.query.callbacks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.junit.jupiter.api.Test;

class CmPathUtilTest {
	@Test
	void pathsAndDatesTakeTheXPathForms() {
		assertEquals("spots/home", CmPathUtil.normalizePath("/spots//home/"));
		assertEquals("spots/_x0032_004_x0020_news/a_x005F_x/ibm:b-1", CmPathUtil.xmlEncodePath("spots/2004 news/a_x/ibm:b-1"));
		assertEquals("1970-01-01T00:00:01.002Z", XPathDateFormatter.getInstance().format(new Date(1002)));
	}
}
