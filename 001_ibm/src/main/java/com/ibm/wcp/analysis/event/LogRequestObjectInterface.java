/*
 * Defines the request view that logging code reads: headers by name, client address, request URI,
 * query string, HTTP method, protocol and session id, on top of the personalization request
 * interface.
 */
package com.ibm.wcp.analysis.event;

import com.ibm.websphere.personalization.PznRequestObjectInterface;

import java.util.Enumeration;

public interface LogRequestObjectInterface extends PznRequestObjectInterface {
	public String getHeader(String headerName);
	public long getDateHeader(String headerName) throws IllegalArgumentException;
	public int getIntHeader(String headerName) throws NumberFormatException;
	public Enumeration getHeaders(String headerName);
	public Enumeration getHeaderNames();
	public String getRemoteAddress();
	public String getURL();
	public String getQueryString();
	public String getMethod();
	public String getProtocol();
	public String getSessionId();
}
