package com.ibm.websphere.personalization;

import com.ibm.websphere.personalization.resources.ResourceContext;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.Cookie;

/**
 * Request wrapper implementation for the project. 
 * <br><br>
 * Method Summary:<br>
 * <pre>
 * PznRequestObjectImplementor(); 
 * getRequestAttribute(String itemName) returns Object 
 * removeRequestAttribute(String itemName) returns void 
 * setRequestAttribute(String itemName, Object itemValue) returns void 
 * getRequestAttributeNames returns Enumeration

 * getRequestParameter(String itemName) returns String 
 * setRequestParameter(String itemName, String itemValue) returns boolean 

 * getRequestParameterNames() returns Enumeration 
 * getRequestParameterValues(String itemName) returns String array 
 * setRequestParameterValues(String itemName, String[] itemValues) returns boolean
 * 
 * getSessionAttribute(String itemName) returns Object 
 * removeSessionAttribute(String itemName) returns void 
 * setSessionAttribute(String itemName, Object itemValue) returns boolean 
 * 
 * getSessionAttributeNames() returns Enumeration 
 * getRemoteUser() returns String 
 * setRemoteUser(String userName) boolean 
 * 
 * getLocale() returns Locale 
 * setLocale(Locale) boolean 
 * getCookies() returns Cookie array 
 * addCookie(Cookie) boolean 
 * getContextPath() returns String 
 * setContextPath(String) boolean 
 * setUserPrincipal(String userPrincipal) boolean
 * getUserPrincipal() returns String
 * </pre>
 * 
 */

public class PznRequestObjectImplementor implements PznRequestObjectInterface, Serializable {

    /** 
     * <b>Reserved for Wcs, not intended for public use.</b>
     */
    private static final String copyright = "Licensed Materials - Property of Sample Vendor\n\n5724-B88\n\n\u00a9 Copyright Sample Vendor  2001, 2002";
    
    /**
     * The attributes for the rule engine.
     */
    protected Hashtable requestObject;
    
    // Parameters
    protected Hashtable requestParameters;
    
    /** 
     * The attributes for the rule engine.
     */
    protected Hashtable sessionObject;
    
    /** 
     * The cookie objects.
     */
    protected List cookieStore;

    /**
     * These fields stay null until their setter is called. Each setter stores the value as given
     * and returns true.
     */
    protected String remoteUser = null;

    protected String remoteHost = null;
    
    protected String serverName = null;    

    protected String contextPath = null;
    
    protected Locale locale = null;
    
    protected String userPrincipal = null;

    /** 
     * Construct a request wrapper instance which can be passed to the APIs of the rule engine.
     */
    public PznRequestObjectImplementor() {
		super();
		// All four stores are created here and never reassigned in this class. The null check in
		// getSessionAttribute matters only if a subclass clears sessionObject.
		this.requestObject = new Hashtable();
		this.requestParameters = new Hashtable();
		this.sessionObject = new Hashtable();
		// A Vector keeps insertion order. getCookies returns cookies in the order they were added,
		// and getCookie finds the earliest one with a given name.
		this.cookieStore = new Vector();
    }
    
    /**
     * Returns an attribute on this request object.
     * 
     * @return Object   
     * @param itemName String    attribute name
     * 
    */
    public Object getRequestAttribute(String itemName) {
		return this.requestObject.get(itemName);
    }

    /**
     * Sets an attribute on this request object.
     * 
     * @param itemName String    attribute name
     * @param itemValue Object   attribute value.
     */
    public void setRequestAttribute(String itemName, Object itemValue) {
		// Hashtable throws NullPointerException for a null name or value; use
		// removeRequestAttribute to clear an entry.
		this.requestObject.put(itemName, itemValue);
    }

    /**
     * Removes an attribute from this request.
     * @param itemName Name of an attribute.
     */
    public void removeRequestAttribute(String itemName) {
		this.requestObject.remove(itemName);
    }

    /**
     * Returns a list of attributes on this request.
     * 
     * @return Enumeration  
     *
     */
    public Enumeration getRequestAttributeNames() {
		return requestObject.keys();
    }


    public String getRequestParameter(String itemName) {
		// Parameters are always stored as String[], even single values, so both parameter getters
		// read the same shape.
		String[] itemValues = (String[]) requestParameters.get(itemName);
		if (itemValues != null) {
			// Only the first value is returned; stored arrays are expected to hold at least one
			// element.
			return itemValues[0];
		}
		return null;
    }

    public boolean setRequestParameter(String itemName, String itemValue) {
		// Wraps the single value: setRequestParameter("a", "1") makes
		// getRequestParameterValues("a") return {"1"}. A null value is kept inside the array, and
		// getRequestParameter then returns null.
		String[] itemValues = {itemValue};
		requestParameters.put(itemName, itemValues);
		return true;
    }

    public Enumeration getRequestParameterNames (){
		return requestParameters.keys();
    }

    public String[] getRequestParameterValues(String itemName) {
		return (String[]) requestParameters.get(itemName);
    }
    
    public boolean setRequestParameterValues(String itemName, String[] itemValues) {
		// Stores the caller's array itself, so later changes to it show through. A null array is
		// rejected by Hashtable with NullPointerException.
		requestParameters.put(itemName, itemValues);
		return true; 
	}

    /**
     * Returns the attribute of this object.
     * 
     * @return Object   
     * @param itemName String    attribute name
     * 
    */
    public Object getSessionAttribute(String itemName) {
		if (this.sessionObject != null) {
			return sessionObject.get(itemName);
		} else {
			return null;
		}
	}

    /**
     * Sets the attribute of this object; <code>null</code> values are not stored.
     * 
     * @return boolean
     * @param itemName String    attribute name
     * @param itemValue Object   attribute value.
     */
    public boolean setSessionAttribute(String itemName, Object itemValue) {
		boolean rc = false;
		// A null value is dropped and reported as false rather than thrown by Hashtable. Any
		// existing value under the name is left in place.
		if(itemValue!= null){
			sessionObject.put(itemName,itemValue);
			rc = true;
		}
		return rc;
    }

    /**
     * Removes an attribute from this session.
     * @param itemName Name of an attribute.
     */
    public void removeSessionAttribute(String itemName) {
		// Removing a name that is not present does nothing.
		sessionObject.remove(itemName);
	}
	
    /**
     * Returns a list of attributes on this session.
     * 
     * @return Enumeration  
     *
     */
    public Enumeration getSessionAttributeNames() {
		return sessionObject.keys();
    }

    /**
     * Returns the remote user name of this request.
     * 
     * @return String    a String containing the remote user name.
     */
    public String getRemoteUser() {
		return remoteUser;
    }

    /**
     * Sets the remote user name of this request. 
     * 
     * @param userName    a String containing the remote user name.
     */
    public boolean setRemoteUser(String userName) {
        remoteUser = userName;
		return true;
    }

    /** 
     * Returns the locale of the request.
     * 
     * @return Locale    a Locale of the request.
     */
    public Locale getLocale() {
		return this.locale;
    }

    /** 
     * Sets the locale of the request.
     * 
     * @param locale    a Locale for the request.
     */
    public boolean setLocale(Locale locale) {
		this.locale = locale;
		return true;
    }

    /**
     * Returns the context path of this request.
     * 
     * @return String    a String containing the context path of the request
     */
    public String getContextPath() {
		return contextPath;
    }

    /** 
     * Sets the context path of the request.
     * 
     * @param contextPath    a String specifying the context path of the request
     */
    public boolean setContextPath(String contextPath) {
		this.contextPath = contextPath;
		return true;
    }
    
    /**
     * Returns the remote host name of this request.
     * 
     * @return String    a String containing the host name.
     */
    public String getRemoteHost() {
        return remoteHost;
    }

    /**
     * Sets the host name of this request. 
     * 
     * @param hostName    a String containing the remote host name.
     */
    public boolean setRemoteHost(String hostName) {
        remoteHost = hostName;
        return true;
    }
    
    /** 
     * Returns the host name of the Web server to which the request was sent.
     * 
     * @return String - a String specifying the host name of the Web server, or a null
     *                if it cannot be resolved
     */
    public String getServerName(){
        return this.serverName;
    }
    
    /** 
     * Sets the host name of the Web server to which the request was sent.
     * 
     * @param serverName - a String specifying the host name of the Web server, or a null
     *                if it cannot be resolved
     */
    public boolean setServerName(String serverName){
        this.serverName = serverName;
        return true;
    }
    
    /** 
     * Returns a list of cookie objects associated with this request.
     * 
     * @return Cookie[]   
     * 
    */
    public Cookie[] getCookies() {
		// Builds a new array on each call. It is empty, never null, when no cookies were added, so
		// the null branch in getCookie is never taken here.
		return (Cookie[])(cookieStore.toArray(new Cookie[cookieStore.size()]));
    }

    /** 
     * Adds a cookie object.
     * 
     * @param cookie Cookie.
     * @return boolean true when the cookie is added.
     * 
    */
    public boolean addCookie(Cookie cookie) {
		// Cookies are only appended; a later cookie with the same name does not replace the
		// earlier one.
		cookieStore.add(cookie);
		return true;
    }

    /** 
     * Returns the cookie object identified by the parameter.
     * 
     * @param cookieName String name of a cookie. 
     * @return Cookie.
     * 
    */
    public Cookie getCookie(String cookieName) {
		Cookie[] cookies = this.getCookies();
		if (cookies != null) {
			for (int i = 0; i<cookies.length; i++) {
				if (cookies[i].getName().equals(cookieName)) {
					return cookies[i];
				} 
			}
			return null;
		} else {
			return null;
		}
	}
	
    /** 
     * Returns the resource context object for the session. 
     * 
     * @return ResourceContext - the ResourceContext object for the session.
     */
    public ResourceContext getResourceContext() {
		// Uses the same session key as HttpServletRequestObjectWrapper, so both wrappers read the
		// resource context the same way.
		return (ResourceContext)this.getSessionAttribute("pzn.resource.context");
    }

    /** 
     * Returns the user name that was provided by the user when making this request. 
     * @return String - returns the name of the user who made this request.
     */
    public String getUserPrincipal() {
		return userPrincipal;
    }

    /** 
     * Sets the user name that was provided by the user when making this request. 
     * @return boolean - always <code>true</code>.
     */
    public boolean setUserPrincipal(String userPrincipal) {
		this.userPrincipal = userPrincipal;
		return true;
    }

}
