package com.ibm.websphere.personalization;

import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.resources.ResourceContext;

import java.util.Date;
import java.util.Locale;

import javax.servlet.http.Cookie;

/**
 * The context of one request, as the rules, resources and campaigns see it: the request's
 * attributes, parameters, session and cookies, the user it is made for, its date and whether it
 * is a preview or authoring request.
 *
 * @see com.ibm.websphere.personalization.context.PersonalizationContext
 */
public interface RequestContext {

	public PznRequestObjectInterface getPznRequestObjectInterface();

	public Object getRequestAttribute(String itemName);
	public void setRequestAttribute(String itemName, Object itemValue);
	public void removeRequestAttribute(String itemName);
	public String getRequestParameter(String itemName);
	public boolean setRequestParameter(String itemName, String itemValue);
	public String[] getRequestParameterValues(String itemName);
	public boolean setRequestParameterValues(String itemName, String[] itemValues);

	public Object getSessionAttribute(String itemName);
	public boolean setSessionAttribute(String itemName, Object itemValue);
	public void removeSessionAttribute(String itemName);

	public Cookie[] getCookies();
	public Cookie getCookie(String cookieName);
	public boolean addCookie(Cookie cookie);

	public Date getRequestDate();
	public String getRemoteHost();
	public String getServerName();
	public String getRemoteUser();
	public boolean setRemoteUser(String userName);
	public Locale getLocale();
	public boolean setLocale(Locale locale);
	public String getContextPath();
	public boolean setContextPath(String contextPath);

	public ResourceContext getResourceContext();
	public void setResourceContext(ResourceContext resContext);

	public String getRequestUsername();
	public void setRequestUsername(String aName);

	public boolean isPreviewMode();
	public Resource getPreviewUserResource();
	public boolean isAuthorTime();
}
