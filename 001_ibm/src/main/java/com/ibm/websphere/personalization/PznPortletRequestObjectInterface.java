package com.ibm.websphere.personalization;

import java.util.Enumeration;

/**
 * A request object that also carries portlet attributes and the portal user id.
 */
public interface PznPortletRequestObjectInterface extends PznRequestObjectInterface {

	public Object getPortletAttribute(String itemName);
	public boolean setPortletAttribute(String itemName, Object itemValue);
	public void removePortletAttribute(String itemName);
	public Enumeration getPortletAttributeNames();
	public String getPortalUserId();
	public void setPortalUserId(String userId);
}
