/*
 * Builds a detached RequestContext from another one by copying its scalar request details in the
 * constructor and storing them in private fields. The copy reads them back through its getters.
 * Every request, session and cookie operation either does nothing or returns null or false, so
 * code using it must not depend on request state. Only the resource context goes through a clone
 * call; the other values are the same references the source returned.
 */
package com.ibm.websphere.personalization.context;

import com.ibm.websphere.personalization.PznRequestObjectInterface;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.resources.ResourceContext;

import java.util.Date;
import java.util.Locale;

import javax.servlet.http.Cookie;

/**
 * Implementation of the RequestContext interface that holds a copy of the
 * request information of another context. Request attributes, parameters,
 * session attributes and cookies are not available.
 *
 * @ibm-api
 */
public class ClonedContext extends PersonalizationContext implements RequestContext {

	/**
	 * Set only once from the source context, so getRequestDate reports the original request's
	 * time, not the time of a later call.
	 */
	private java.util.Date requestDate;
	private String remoteHost;
	private String serverName;
	private String remoteUser;
	private Locale locale;
	private String contextPath;
	private ResourceContext resourceContext;
	private String requestUsername;

	private boolean previewMode;
	private Resource previewUserResource;
	private boolean authorTime;

	/**
	 * The source must be non-null; all values are read from it once, so later setter calls on the
	 * source are not reflected here.
	 */
	public ClonedContext(RequestContext requestContext)
	{
		setContextPath(requestContext.getContextPath());
		setLocale(requestContext.getLocale());
		setRemoteUser(requestContext.getRemoteUser());
		setRequestUsername(requestContext.getRequestUsername());
		setPreviewUserResource(requestContext.getPreviewUserResource());
		setRemoteHost(requestContext.getRemoteHost());
		setRequestDate(requestContext.getRequestDate());
		setServerName(requestContext.getServerName());
		setAuthorTime(requestContext.isAuthorTime());
		setPreviewMode(requestContext.isPreviewMode());
		// A null resource context is left null; otherwise the value stored is the result of its
		// clone call, cast back to ResourceContext.
		ResourceContext resContext = requestContext.getResourceContext();
		if(resContext!=null) {
			setResourceContext((ResourceContext)resContext.clone());
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.RequestContext#getPznRequestObjectInterface()
	 */
	public PznRequestObjectInterface getPznRequestObjectInterface() {
		// No request object is held by a cloned context, so none can be supplied.
		return null;
	}
	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.RequestContext#getRequestAttribute(java.lang.String)
	 */
	public Object getRequestAttribute(String itemName) {
		// Request attributes are not kept; reads always give null, and the setter and remover
		// below discard their input.
		return null;
	}
	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.RequestContext#setRequestAttribute(java.lang.String, java.lang.Object)
	 */
	public void setRequestAttribute(String itemName, Object itemValue) {
		
	}
	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.RequestContext#removeRequestAttribute(java.lang.String)
	 */
	public void removeRequestAttribute(String itemName) {
		
	}
	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.RequestContext#getRequestParameter(java.lang.String)
	 */
	public String getRequestParameter(String itemName) {
		// Parameters behave the same way: lookups give null and both setters report failure by
		// returning false.
		return null;
	}
	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.RequestContext#setRequestParameter(java.lang.String, java.lang.String)
	 */
	public boolean setRequestParameter(String itemName, String itemValue) {
		return false;
	}
	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.RequestContext#getRequestParameterValues(java.lang.String)
	 */
	public String[] getRequestParameterValues(String itemName) {
		return null;
	}
	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.RequestContext#setRequestParameterValues(java.lang.String, java.lang.String[])
	 */
	public boolean setRequestParameterValues(String itemName, String[] itemValues) {
		return false;
	}
	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.RequestContext#getSessionAttribute(java.lang.String)
	 */
	public Object getSessionAttribute(String itemName) {
		// Session attributes are unavailable, so reads give null, setSessionAttribute returns
		// false and removal is a no-op.
		return null;
	}
	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.RequestContext#setSessionAttribute(java.lang.String, java.lang.Object)
	 */
	public boolean setSessionAttribute(String itemName, Object itemValue) {
		return false;
	}
	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.RequestContext#removeSessionAttribute(java.lang.String)
	 */
	public void removeSessionAttribute(String itemName) {
		
	}
	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.RequestContext#getCookies()
	 */
	public Cookie[] getCookies() {
		// Cookies are not copied; both lookups return null and addCookie returns false without
		// storing anything.
		return null;
	}
	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.RequestContext#getCookie(java.lang.String)
	 */
	public Cookie getCookie(String cookieName) {
		return null;
	}
	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.RequestContext#addCookie(javax.servlet.http.Cookie)
	 */
	public boolean addCookie(Cookie cookie) {
		return false;
	}
	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.RequestContext#getRequestDate()
	 */
	public java.util.Date getRequestDate() {
		return requestDate;
	}
	/**
	 * Private, so the request date can be set only by the constructor.
	 */
	private void setRequestDate(java.util.Date requestDate) {
		this.requestDate = requestDate;
	}
	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.RequestContext#getRemoteHost()
	 */
	public String getRemoteHost() {
		return remoteHost;
	}
	/**
	 * Protected setters such as this one let subclasses adjust copied values after construction.
	 */
	protected void setRemoteHost(String remoteHost) {
		this.remoteHost = remoteHost;
	}
	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.RequestContext#getServerName()
	 */
	public String getServerName() {
		return serverName;
	}
	protected void setServerName(String serverName) {
		this.serverName = serverName;
	}
	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.RequestContext#getRemoteUser()
	 */
	public String getRemoteUser() {
		return remoteUser;
	}
	/**
	 * Always stores the value and returns true, as do setLocale and setContextPath.
	 */
	public boolean setRemoteUser(String userName) {
		this.remoteUser = userName;
		return true;
	}
	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.RequestContext#getLocale()
	 */
	public Locale getLocale() {
		return locale;
	}
	public boolean setLocale(Locale locale) {
		this.locale = locale;
		return true;
	}
	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.RequestContext#getContextPath()
	 */
	public String getContextPath() {
		return contextPath;
	}
	public boolean setContextPath(String contextPath) {
		this.contextPath = contextPath;
		return true;
	}
	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.RequestContext#getResourceContext()
	 */
	public ResourceContext getResourceContext() {
		return resourceContext;
	}
	/**
	 * Public, so callers may replace the stored resource context, including with null.
	 */
	public void setResourceContext(ResourceContext resContext) {
		this.resourceContext = resContext;
	}
	public String getRequestUsername() {
		return requestUsername;
	}
	public void setRequestUsername(String name) {
		this.requestUsername = name;
	}
	/**
	 * Preview mode, the author-time flag and the preview user resource are copied from the source
	 * as they were at construction.
	 */
	public boolean isPreviewMode() {
		return previewMode;
	}
	protected void setPreviewMode(boolean previewMode) {
		this.previewMode = previewMode;
	}
	public Resource getPreviewUserResource() {
		return previewUserResource;
	}
	protected void setPreviewUserResource(Resource previewUserResource) {
		this.previewUserResource = previewUserResource;
	}
	public boolean isAuthorTime() {
		return authorTime;
	}
	protected void setAuthorTime(boolean authorTime) {
		this.authorTime = authorTime;
	}
}
