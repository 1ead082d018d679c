/*
 * Adapts an HttpServletRequest to LogRequestObjectInterface, so logging code reads request data
 * through one narrow type. Each accessor forwards to the wrapped request and returns its value
 * unchanged. When those trace levels are on, it traces the argument on entry and the result on
 * exit. The request is also given to the personalization wrapper superclass, but the accessors
 * here call the stored reference directly.
 */
package com.ibm.wcp.analysis.event;

import com.ibm.wcm.utils.Logger;
import com.ibm.websphere.personalization.HttpServletRequestObjectWrapper;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * A wrapper for the Http request object that gives us a subset of the methods.
 */
public class LogRequestObjectWrapper extends HttpServletRequestObjectWrapper implements LogRequestObjectInterface {

	/**
	 * Set once in the constructor and read by every accessor.
	 */
	private HttpServletRequest request;

	/**
	 * Static and set by the first instance built, so every later instance traces under that first
	 * class name.
	 */
	private static String CLASSNAME = null;

	// Trace method names
	private final static String METHOD_CTOR = "LogRequestObjectWrapper";

	private final static String METHOD_GETHEADER = "getHeader";

	private final static String METHOD_GETDATEHEADER = "getDateHeader";

	private final static String METHOD_GETINTHEADER = "getIntHeader";

	private final static String METHOD_GETHEADERS = "getHeaders";

	private final static String METHOD_GETHEADERNAMES = "getHeaderNames";

	private final static String METHOD_GETREMOTEADDRESS = "getRemoteAddress";

	private final static String METHOD_GETURL = "getUrl";

	private final static String METHOD_GETQUERY = "getQueryString";

	private final static String METHOD_GETMETHOD = "getMethod";

	private final static String METHOD_GETPROTOCOL = "getProtocol";

	private final static String METHOD_GETSESSIONID = "getSessionId";

	private static final String COPYRIGHT =
		"Licensed Materials - Property of IBM" + "\n\n" + "5724-B88" + "\n\n" + "\u00A9 Copyright IBM Corp. " + " 2001, 2002";

	/**
	 * Ctor
	 * 
	 * @param request the request to wrap
	 */
	public LogRequestObjectWrapper(HttpServletRequest request) {

		// Java requires super to come first, so the entry trace runs only after the superclass is
		// built.
		super(request);

		if (CLASSNAME == null)
			CLASSNAME = getClass().getName();

		if (Logger.isTraceEnabled(Logger.ENTRY))
			Logger.traceEntry(CLASSNAME, METHOD_CTOR, request);

		this.request = request;

		if (Logger.isTraceEnabled(Logger.EXIT))
			Logger.traceExit(CLASSNAME, METHOD_CTOR);

	}

	public String getHeader(String headerName) {

		if (Logger.isTraceEnabled(Logger.ENTRY))
			Logger.traceEntry(CLASSNAME, METHOD_GETHEADER, headerName);

		// Per the servlet API, this is null when the header is absent and the first value when the
		// header repeats.
		String header = request.getHeader(headerName);

		if (Logger.isTraceEnabled(Logger.EXIT))
			Logger.traceExit(CLASSNAME, METHOD_GETHEADER, header);

		return header;
	}

	public long getDateHeader(String headerName) throws IllegalArgumentException {

		if (Logger.isTraceEnabled(Logger.ENTRY))
			Logger.traceEntry(CLASSNAME, METHOD_GETDATEHEADER, headerName);

		// Per the servlet API, an absent header gives -1, and a value that is not a date throws
		// IllegalArgumentException to the caller, skipping the exit trace.
		long header = request.getDateHeader(headerName);

		if (Logger.isTraceEnabled(Logger.EXIT))
			Logger.traceExit(CLASSNAME, METHOD_GETDATEHEADER, Long.toString(header));

		return header;
	}

	public int getIntHeader(String headerName) throws NumberFormatException {

		if (Logger.isTraceEnabled(Logger.ENTRY))
			Logger.traceEntry(CLASSNAME, METHOD_GETINTHEADER, headerName);

		// An absent header gives -1, and a non-numeric value throws NumberFormatException out of
		// this method before the exit trace.
		int header = request.getIntHeader(headerName);

		if (Logger.isTraceEnabled(Logger.EXIT))
			Logger.traceExit(CLASSNAME, METHOD_GETINTHEADER, Integer.toString(header));

		return header;
	}

	public Enumeration getHeaders(String headerName) {

		if (Logger.isTraceEnabled(Logger.ENTRY))
			Logger.traceEntry(CLASSNAME, METHOD_GETHEADERS, headerName);

		// The same Enumeration object is both traced and returned.
		Enumeration headers = request.getHeaders(headerName);

		if (Logger.isTraceEnabled(Logger.EXIT))
			Logger.traceExit(CLASSNAME, METHOD_GETHEADERS, headers);

		return headers;
	}

	public Enumeration getHeaderNames() {

		if (Logger.isTraceEnabled(Logger.ENTRY))
			Logger.traceEntry(CLASSNAME, METHOD_GETHEADERNAMES);

		Enumeration headerNames = request.getHeaderNames();

		if (Logger.isTraceEnabled(Logger.EXIT))
			Logger.traceExit(CLASSNAME, METHOD_GETHEADERNAMES, headerNames);

		return headerNames;
	}

	public String getRemoteAddress() {

		if (Logger.isTraceEnabled(Logger.ENTRY))
			Logger.traceEntry(CLASSNAME, METHOD_GETREMOTEADDRESS);

		// Comes from the servlet getRemoteAddr call: the client's IP address as text, or that of
		// the last proxy.
		String addr = request.getRemoteAddr();

		if (Logger.isTraceEnabled(Logger.EXIT))
			Logger.traceExit(CLASSNAME, METHOD_GETREMOTEADDRESS, addr);

		return addr;
	}

	/**
	 * Allows access to the getRequestURI method of the real
	 * HttpServletRequest object.
	 * 
	 * @return String the request URI of the original request
	 */
	public String getURL() {

		if (Logger.isTraceEnabled(Logger.ENTRY))
			Logger.traceEntry(CLASSNAME, METHOD_GETURL);

		// Returns the path without host or query: for a request to /shop/item?id=7 the result is
		// /shop/item.
		String url = request.getRequestURI();

		if (Logger.isTraceEnabled(Logger.EXIT))
			Logger.traceExit(CLASSNAME, METHOD_GETURL, url);

		return url;
	}

	public String getQueryString() {

		if (Logger.isTraceEnabled(Logger.ENTRY))
			Logger.traceEntry(CLASSNAME, METHOD_GETQUERY);

		// Null when the URL has no query; for /shop/item?id=7 it is id=7.
		String queryString = request.getQueryString();

		if (Logger.isTraceEnabled(Logger.EXIT))
			Logger.traceExit(CLASSNAME, METHOD_GETQUERY, queryString);


		return queryString;
	}

	public String getMethod() {

		if (Logger.isTraceEnabled(Logger.ENTRY))
			Logger.traceEntry(CLASSNAME, METHOD_GETMETHOD);

		String method = request.getMethod();

		if (Logger.isTraceEnabled(Logger.EXIT))
			Logger.traceExit(CLASSNAME, METHOD_GETMETHOD, method);

		return method;
	}

	public String getProtocol() {

		if (Logger.isTraceEnabled(Logger.ENTRY))
			Logger.traceEntry(CLASSNAME, METHOD_GETPROTOCOL);

		String protocol = request.getProtocol();

		if (Logger.isTraceEnabled(Logger.EXIT))
			Logger.traceExit(CLASSNAME, METHOD_GETPROTOCOL, protocol);

		return protocol;
	}

	public String getSessionId() {

		if (Logger.isTraceEnabled(Logger.ENTRY))
			Logger.traceEntry(CLASSNAME, METHOD_GETSESSIONID);

		// getSession(true) creates a session when none exists, so this call may start a new
		// session and never sees a null session.
		String sessionId = request.getSession(true).getId();

		if (Logger.isTraceEnabled(Logger.EXIT))
			Logger.traceExit(CLASSNAME, METHOD_GETSESSIONID, sessionId);

		return sessionId;
	}
}
