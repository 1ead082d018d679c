package com.ibm.websphere.personalization;

import com.ibm.websphere.personalization.resources.ResourceContext;

import java.io.Serializable;
import java.security.Principal;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The PersonalizationService interfaces take a RequestContext object as input
 * and either trigger a rule trigger or engage the Navigation Activity service.
 * Creation of a RequestContext object requires a PznRequestObjectWrapper object 
 * for convenient access to the request.  This wrapper class is a utility class 
 * provided by the PersonalizationService for the case when the process is executing 
 * in a servlet or JSP container. The PersonalizationService provides an interface, 
 * named PznRequestObjectInterface, for the project to implement their wrapper for any 
 * non-HTTP servlet case, see PznRequestObjectInterface for details.
 * <br><br>
 * Method Summary:<br>
 * <pre>
 * HttpServletRequestObjectWrapper(HttpServletRequest)
 * getServletRequest() returns the HttpServletRequest provided when the wrapper is instantiated.
 * 
 * getRequestAttribute(String itemName) returns Object
 * removeRequestAttribute(String itemName) returns void 
 * setRequestAttribute(String itemName, Object itemValue) returns void
 * getRequestAttributeNames returns Enumeration
 * 
 * getRequestParameter(String paramName) * returns String 
 * setRequestParameter(String itemName, String itemValue) returns boolean
 * getRequestParameterNames() returns Enumeration
 * getRequestParameterValues(String paramName) returns String array
 * setRequestParameterValues(String itemName, String[] itemValues) returns boolean 
 * 
 * getSessionAttribute(String itemName) returns Object
 * removeSessionAttribute(String itemName) returns void
 * setSessionAttribute(String itemName, Object itemValue) returns boolean
 * getSessionAttributeNames() returns Enumeration
 * 
 * getRemoteUser() returns String 
 * setRemoteUser(String userName) boolean
 * 
 * getLocale() returns Locale
 * setLocale(Locale) boolean
 * 
 * getCookies() returns Cookie array
 * addCookie(Cookie) boolean
 * 
 * getContextPath() returns String
 * setContextPath(String) boolean

 * 
 * getResourceContext() returns ResourceContext object that results from the execution of the rules engine. 
 * </pre>
 * 
 */

public class HttpServletRequestObjectWrapper implements PznRequestObjectInterface, Serializable {

    /** 
     * <b>Reserved for Wcs, not intended for public use.</b>
     */
    private static final String copyright = "Licensed Materials - Property of Sample Vendor\n\n5724-B88\n\n\u00a9 Copyright Sample Vendor  2001, 2002";

    /** 
     * The wrapped servlet request.
     */
    protected HttpServletRequest requestObject;
    /**
     * Captured once, in the constructor. A session created on the request later is not seen here,
     * and the session methods below keep acting as if there were none.
     */
    protected HttpSession sessionObject;
    
    public HttpServletRequestObjectWrapper(HttpServletRequest request) {

        // The request must not be null, because the next line calls it directly.
        this.requestObject = request;
        // getSession(false) never creates a session and returns null when none exists. Every
        // session method below checks for null instead of failing.
        this.sessionObject = request.getSession(false);

    }

    public HttpServletRequest getServletRequest() {

        // Returns the same request object passed to the constructor.
        return this.requestObject;

    }

    /** 
     * Returns the value of the named attribute of the request, or <tt>null</tt>.
     *
     * @param itemName   the name of the attribute to get
     */
    public Object getRequestAttribute(String itemName) {

        // Delegates straight to the request, so attributes are shared with any other code that
        // holds the same request.
        return this.requestObject.getAttribute(itemName);

    }

    /** 
     * Sets an attribute in the request as the specified object.
     *
     * @param itemName   the name of the attribute to set
     * @param itemValue  the value of the attribute
     */
    public void setRequestAttribute(String itemName, Object itemValue) {

        this.requestObject.setAttribute(itemName, itemValue);

    }

    /**
     * Removes an attribute from this request.
     * @param itemName Name of an attribute.
     */
    public void removeRequestAttribute(String itemName) {

        this.requestObject.removeAttribute(itemName);

    }

    /** 
     * Returns an enumeration containing the attribute name of the defined
     * request-scoped attributes.
     *
     */
    public Enumeration getRequestAttributeNames() {

        return requestObject.getAttributeNames();

    }

    /** 
     * Returns the value of a given request parameter. Takes in the parameter name and
     * returns its value.
     *
     * @param itemName   the name of the parameter
     * @return String    a String specifying the value of the requested parameter.
     *                   If there is no param associated with the given itemName, 
     *                   <code>NULL</code> is returned. 
     */
    public String getRequestParameter(String itemName) {

        return this.requestObject.getParameter(itemName);

    }

    /** 
     * <b>Do not use, Not Implemented</b>
     *
     * @param itemName   the name of the parameter
     * @param itemValue  the value of the parameter as a String object
     * @return boolean returns <code>false</code> because it is not implemened.
     */
    public boolean setRequestParameter(String itemName, String itemValue) {
        // HttpServletRequest offers no way to change parameters, so this returns false rather than
        // throwing. Callers must check the result.
        return false;
    }

    /** 
     * Obtains an <code>Enumeration</code> object of all request parameter names.
     *
     * @return Enumeration An enumeration of String objects containing the names of the request parameters
     *
     */
    public Enumeration getRequestParameterNames() {

        return requestObject.getParameterNames();

    }

    /** 
     * Obtains a String[] that contain all request parameter values of the specified parameter name.
     * If the specified parameter identified by the pamater name includes more than one value, all 
     * the values are returned. Otherwise a single value is returned. 
     *
     * @param itemName   the name of the parameter whose values are returned
     * @return String[]  an array containing all request parameter values of the specified
     *                   parameter. 
     */
    public String[] getRequestParameterValues(String itemName) {

        return this.requestObject.getParameterValues(itemName);

    }

    /** 
     * <b>Do not use, Not Implemented</b>
     *
     * @param itemName   the name of the parameter whose values are set
     * @param itemValues an array containing  request parameter values of the specified parameter.  
     * @return boolean   returns <code>false</code> because it is not implemened.  
     */
    public boolean setRequestParameterValues(String itemName, String[] itemValues) {

        // Parameter values cannot be changed on a servlet request, so this always reports false.
        return false;

    }

    /** 
     * Returns the value of the named attribute of the session associated with the request, or 
     * <tt>null</tt>.
     *
     * @param itemName   name - a String specifying the name of the attribute
     * @return Object containing the value of named attribute of the session associated with the request
     */
    public Object getSessionAttribute(String itemName) {

        if (this.sessionObject != null) {

            return sessionObject.getAttribute(itemName);

        } else {

            // no session object defined
            return null;

        }

    }

    /** 
     * Sets the named attribute of the session associated with the request as the specified 
     * object.
     *
     * @param itemName   the name of the attribute of the session to be set
     * @param itemValue  the value of the named attribute of the session associated with the request
     * @return boolean returns <code> true</code> if the named attribute of the session was set 
     *                 for a valid session. 
     */
    public boolean setSessionAttribute(String itemName, Object itemValue) {

        // Here false means "no session". The attribute is stored only when a session existed when
        // the wrapper was built.
        boolean rc = false;

        if (this.sessionObject != null) {

            this.sessionObject.setAttribute(itemName, itemValue);
            rc = true;

        }

        // session object was not defined, so the attribute wasn't set
        return rc;

    }

    /**
     * Removes an attribute in this session.
     * @param itemName Name of an attribute.
     */
    public void removeSessionAttribute(String itemName) {

        if (this.sessionObject != null) {

            // Without a session there is nothing to remove, and the call does nothing.
            this.sessionObject.removeAttribute(itemName);

        }

    }

    /** 
     * Obtains an <code>Enumeration</code> object of all session attribute names.
     *
     * @return Enumeration - an Enumeration containing the names of all attributes in question,
     *                       empty if there is no session.
     */
    public Enumeration getSessionAttributeNames() {

        // Returns an empty enumeration rather than null, so callers can iterate without a check.
        if (this.sessionObject == null) {
            return Collections.emptyEnumeration();
        }

        return this.sessionObject.getAttributeNames();

    }

    /** 
     * Returns the username of the user making this request, if the user has 
     * been authenticated, or <code>null</code> 
     *
     * @return String    String representing the the username that the client 
     *                   authenticated with.
     */
    public String getRemoteUser() {

        return this.requestObject.getRemoteUser();

    }

    /** 
     * <b>Do not use, Not Implemented</b>
     *
     * @param userName
     * @return boolean   returns <code>false</code> because this operation is not supported.
     */
    public boolean setRemoteUser(String userName) {

        // The remote user comes from container authentication and cannot be changed through this
        // wrapper.
        return false;

    }

    /** 
     * Returns the preferred Locale that the client will accept content in, 
     * based on the Accept-Language header.  If the client request doesn't 
     * provide an Accept-Language header, this method returns the default 
     * locale for the server.
     *
     * @return Locale    Locale representing the preferred locale
     */
    public Locale getLocale() {

        return this.requestObject.getLocale();

    }

    /** 
     * <b>Do not use, Not Implemented</b>
     *
     * @param locale
     * @return boolean   returns <code>false</code> because this operation is not supported.
     *
     */
    public boolean setLocale(Locale locale) {

        // The request locale is derived from the request headers and cannot be overridden here.
        return false;

    }

    /** 
     * Returns the portion of the request URI that indicates the context of the request.
     * The context path always comes first in a request URI. The path starts with a "/" 
     * character but does not end with a "/" character. For servlets in the default 
     * (root) context, this method returns "".
     * 
     * @return String - a String specifying the portion of the request URI that 
     *                  indicates the context of the request
     */
    public String getContextPath() {
        
        return this.requestObject.getContextPath();

    }

    /** 
     * <b>Do not use, Not Implemented</b>
     * 
     * @param contextPath 
     * @return boolean   returns <code>false</code> because this operation is not supported.
     */
    public boolean setContextPath(String contextPath) {

        // The context path comes from the deployment and is fixed for the request.
        return false;

    }

    /** 
     * Returns an array containing all of the <code>Cookie</code> objects the 
     * client sent with this request. This method returns <code>null</code> 
     * if no cookies were sent.
     * 
     * @return Cookie[] - an array of all the <code>Cookies</code> included with this request.
     *                    
     */
    public Cookie[] getCookies() {

        return this.requestObject.getCookies();

    }

    /** 
     * <b>Do not use, Not Implemented</b>
     * 
     * @param cookie obeject Cookie to add to existing cookies. 
     * @return boolean   returns <code>false</code> because this operation is not supported.
     */
    public boolean addCookie(Cookie cookie) {

        // Cookies cannot be added to an incoming servlet request, so nothing is stored.
        return false;

    }

    /** 
     * Returns the cookie with the given name as a <code>Cookie</code> object. If the cookie 
     * did not exist or was invalid, returns <code>null</code> .
     * 
     * @param cookieName a String representing the name for which to obtain a cookie.
     * @return Cookie a cookie object, or <code>null</code> if there is no such cookie. 
     *                
     */
    public Cookie getCookie(String cookieName) {

        // getCookies returns null when the request carried no cookies, which is why the null
        // branch exists.
        Cookie[] cookies = this.requestObject.getCookies();

        if (cookies != null) {

            for (int i = 0; i < cookies.length; i++) {

                // Exact, case-sensitive match; if several cookies share a name, the first one
                // wins. A null cookieName matches nothing, because equals(null) is false.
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
        // Null when there is no session or nothing is stored under this key. The cast throws
        // ClassCastException if another type is stored there.
        return (ResourceContext)this.getSessionAttribute("pzn.resource.context");
    }


    /** 
     * Returns the fully qualified name of the client or the last proxy 
     * that sent the request. If the engine cannot or chooses not to 
     * resolve the hostname (to improve performance), this method returns 
     * the dotted-string form of the IP address. Calls the HttpServletRequest
     * method getRemoteHost() associated with the request for the remote host.
     * 
     * @return String - for the fully qualified host name, or the dotted-string form (IP address) to 
     *                which this is running or a null if it cannot be resolved.
     */
    public String getRemoteHost() {

        return this.requestObject.getRemoteHost();
    }


    /** 
     * Returns the host name of the Web server to which the request was sent.
     * 
     * @return String - a String specifying the host name of the Web server, or a null
     *                if it cannot be resolved
     */
    public String getServerName(){
        return this.requestObject.getServerName();
    }
    
    
    /** 
     * Returns the user name that was provided by the user when making this request. 
     * Retrieves the user name value from the Principal object associated with the current http request.
     * @return String - returns the name of the user who made this request, if it is known, or null.
     */
    public String getUserPrincipal() {
        
        // Stays null for an unauthenticated request, for which getUserPrincipal yields null.
        String ret = null;
        
        // Returns a java.security.Principal object containing the name of the current authenticated user. 
        Principal principal = this.requestObject.getUserPrincipal();
        
        if ( principal != null) {
          ret = principal.getName();
        }
        
        return ret;

    }
    
    /** 
     * <b>Do not use, Not Implemented</b>
     * @return boolean - <code>false</code> because this operation is not supported.
     */
    public boolean setUserPrincipal(String userPrincipal){
        
        // The principal is set by the container's authentication and cannot be replaced here.
        return false;
    }
    
}
