package com.ibm.websphere.personalization;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Portlet request wrapper implementation for the project. 
 * 
 */
public class PznPortletRequestObjectImplementor extends PznRequestObjectImplementor implements PznPortletRequestObjectInterface, Serializable {

    /**
     * The attributes for the rule engine.
     */
    protected Hashtable portletObject;
    
    /**
     * The user id value.
     */
    protected String userId;

    /** 
     * Construct a portlet object instance which can be passed to the APIs of the rule engine.
     */
    public PznPortletRequestObjectImplementor() {
        super();
        // Hashtable rejects null keys and values, so setPortletAttribute with a null name or value
        // throws NullPointerException.
        portletObject = new Hashtable();
    }

    /** 
     * Construct a portlet object instance which can be passed to the APIs of the rule engine.
     */
    public PznPortletRequestObjectImplementor(String userId) {
        super();
        portletObject = new Hashtable();
        // userId may be null; the no-argument constructor leaves it null until setPortalUserId is
        // called.
        this.userId = userId;
    }
    
    /**
     * Returns an attribute on this portlet request object.
     * 
     * @return Object   
     * @param itemName String    attribute name
     * 
    */
    public Object getPortletAttribute(String itemName) {
        return portletObject.get(itemName);
    }

    /**
     * Sets an attribute on this portlet request object.
     * 
     * @return boolean
     * @param itemName String    attribute name
     * @param itemValue Object   attribute value.
     */
    public boolean setPortletAttribute(String itemName, Object itemValue)
    {
        portletObject.put(itemName, itemValue);
        // Always true; failures surface as exceptions, never as false.
        return true;
    }

    /**
     * Removes an attribute on this portlet request object.
     * 
     * @param itemName String    attribute name
     *
     */
    public void removePortletAttribute(String itemName) {
        portletObject.remove(itemName);
    }
    
    /**
     * Returns a list of portlet attributes on this portlet request.
     * 
     * @return Enumeration  
     *
     */
    public Enumeration getPortletAttributeNames() {
        // Enumerates the keys of the live table, in no defined order.
        return portletObject.keys();
    }

    /**
     * Returns the portal user id of the current user.
     * 
     * @return String
     *
     */
    public String getPortalUserId() {
        return this.userId;
    }

    /**
     * Sets the portal user id.
     * 
     * @param userId    portal user id
     *
     */
    public void setPortalUserId(String userId) {
        this.userId = userId;
    }
}
