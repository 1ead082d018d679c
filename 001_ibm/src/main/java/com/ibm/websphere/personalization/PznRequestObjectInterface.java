/*
 * Abstracts the request state that the personalization runtime reads and writes, grouped as
 * request attributes, request parameters, session attributes, user and locale data, cookies and
 * the resource context. RequestContext repeats most of these methods and hands out the underlying
 * object through getPznRequestObjectInterface. Every setter returns a boolean except
 * setRequestAttribute, which returns nothing; removers also return nothing.
 */
package com.ibm.websphere.personalization;

import com.ibm.websphere.personalization.resources.ResourceContext;

import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.http.Cookie;

/**
 * The request object the personalization runtime reads. It is implemented over a servlet request
 * (HttpServletRequestObjectWrapper) and in memory for callers without one
 * (PznRequestObjectImplementor).
 */
public interface PznRequestObjectInterface {

	public Object getRequestAttribute(String itemName);
	public void setRequestAttribute(String itemName, Object itemValue);
	public void removeRequestAttribute(String itemName);
	public Enumeration getRequestAttributeNames();

	public String getRequestParameter(String itemName);
	public boolean setRequestParameter(String itemName, String itemValue);
	public Enumeration getRequestParameterNames();
	public String[] getRequestParameterValues(String itemName);
	/**
	 * Stores several values under one name, which setRequestParameter cannot do.
	 */
	public boolean setRequestParameterValues(String itemName, String[] itemValues);

	public Object getSessionAttribute(String itemName);
	public boolean setSessionAttribute(String itemName, Object itemValue);
	public void removeSessionAttribute(String itemName);
	public Enumeration getSessionAttributeNames();

	public String getRemoteUser();
	public boolean setRemoteUser(String userName);
	public Locale getLocale();
	public boolean setLocale(Locale locale);
	public String getContextPath();
	public boolean setContextPath(String contextPath);

	public Cookie[] getCookies();
	public boolean addCookie(Cookie cookie);
	/**
	 * Looks up a single cookie by name, in addition to the whole array that getCookies returns.
	 */
	public Cookie getCookie(String cookieName);

	/**
	 * This interface can only read the resource context; RequestContext adds setResourceContext to
	 * replace it.
	 */
	public ResourceContext getResourceContext();
	public String getRemoteHost();
	public String getServerName();
	/**
	 * The principal is exchanged as a String, not as a java.security.Principal as in the servlet
	 * API.
	 */
	public String getUserPrincipal();
	public boolean setUserPrincipal(String userPrincipal);
}
