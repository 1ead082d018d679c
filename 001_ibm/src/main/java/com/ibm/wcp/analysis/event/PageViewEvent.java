package com.ibm.wcp.analysis.event;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

/**
 * Encapsulates a page view: the request data that every <code>LogEvent</code> holds, and nothing
 * more.
 */
public class PageViewEvent extends LogEvent implements Serializable {

	public PageViewEvent(HttpServletRequest request) {
		super(request);
	}
}
