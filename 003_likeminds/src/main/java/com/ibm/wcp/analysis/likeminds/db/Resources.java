package com.ibm.wcp.analysis.likeminds.db;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Access to the admin resource bundles
 *
 */
public class Resources
{
    private static ResourceBundle m_SQLResources = null;
    private static ResourceBundle m_helpResources = null;
    private static ResourceBundle m_labelResources = null;
    private static ResourceBundle m_appResources = null;
    private static ResourceBundle m_hostResources = null;
    
    ///////////////////////////////////////////////////////////////////////////
    // static initialization
    ///////////////////////////////////////////////////////////////////////////
    /** 
     * Load the resource bundles
     * 
     */
    static
    {
    	// A missing bundle throws MissingResourceException here, so the whole class fails to
    	// initialize and no lookup works.
    	m_SQLResources = ResourceBundle.getBundle(Globals.Resources.SQL);
    	// Same base name as Globals.Resources.GENERAL; keep the two in step.
    	m_appResources = ResourceBundle.getBundle("LMAdminGeneral");
    	m_helpResources = ResourceBundle.getBundle(Globals.Resources.HELP);
    	m_labelResources = ResourceBundle.getBundle(Globals.Resources.LABEL);
    	m_hostResources = ResourceBundle.getBundle(Globals.Resources.HOSTS);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // private methods
    ///////////////////////////////////////////////////////////////////////////
    private static String getString(ResourceBundle bundle, String strKey)
    {
        try
        {
            // Every public getter comes through here, so a missing key is logged and returned as
            // null, never thrown.
            return (bundle.getString(strKey));
        }
        catch (MissingResourceException mrEx)
        {
        	logError("Resources lookup failure: key=" + strKey + ", message=" + mrEx.getMessage());
            return (null);
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // public methods
    ///////////////////////////////////////////////////////////////////////////
    /** 
     * get a value from the SQL resources
     */
    public static String getSQLString(String strKey)
    {
        return getString(m_SQLResources, strKey);
    }

    /** 
     * get a value from the label resources
     */
    public static String getLabelString(String strKey)
    {
        return getString(m_labelResources, strKey);
    }

    /** 
     * get a value from the help resources
     */
    public static String getHelpString(String strKey)
    {
        return getString(m_helpResources, strKey);
    }

    /** 
     * get a value from the general application resources
     */
    public static String getAppString(String strKey)
    {
        return getString(m_appResources, strKey);
    }

    /** 
     * get the configured hosts ("host,port" entries), falling back to the
     * host and port from the general application resources
     */
    public static Hashtable getHosts()
    {
    	Hashtable htRet = new Hashtable();
    	String key, element;
    	
    	// Every key in the hosts bundle becomes an entry, keyed by its bundle key.
    	Enumeration keys = m_hostResources.getKeys();
    	while (keys.hasMoreElements())
    	{
    		key = (String)keys.nextElement();
    		element = m_hostResources.getString(key);
    		// Keeps only values with a comma after at least one character: "server1,2620" is kept,
    		// while "server1" and ",2620" are skipped.
    		if (element.indexOf(",") <= 0)
    			continue;
    		htRet.put(key, element);
    	}

    	// Fallback used only when no valid host entry exists. It builds a single "host,port" entry
    	// from the general resources under the key "host1:".
    	if (htRet.isEmpty())
    	{
    		String host = getAppString("Hostname").trim();
    		String port = getAppString("Portnumber").trim();
    		htRet.put("host1:", host + "," + port);
    	}
    	
        return htRet;
    }

    /** 
     * report a system error message
     */
    private static void logError( String strError )
    {
        System.out.println("LMAdminServlet ERROR: " + strError);
    }

}
