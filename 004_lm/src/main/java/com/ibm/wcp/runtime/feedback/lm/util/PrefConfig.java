package com.ibm.wcp.runtime.feedback.lm.util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * Configuration keys and values of the engine. Keys ignore case. The loading form reads lps.conf
 * from the class path; a Java system property of the same name replaces a value read from it.
 */
public class PrefConfig
{
    public static final String CONFIG_FILE = "lps.conf";

    HashMap m_values = new HashMap();

    public PrefConfig()
    {
    }

    public PrefConfig(boolean boolLoad)
    {
        if (boolLoad)
        {
            load();
        }
    }

    private void load()
    {
        Properties props = new Properties();
        try
        {
            InputStream in = PrefConfig.class.getClassLoader().getResourceAsStream(CONFIG_FILE);
            if (in == null)
            {
                Logger.getLogger("Server").error("Configuration file not found: " + CONFIG_FILE);
                return;
            }
            try
            {
                props.load(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (Exception ex)
        {
            Logger.getLogger("Server").error("Could not read " + CONFIG_FILE, ex);
        }
        Iterator keys = props.keySet().iterator();
        while (keys.hasNext())
        {
            String strKey = (String) keys.next();
            addKeyValue(strKey, System.getProperty(strKey, props.getProperty(strKey).trim()));
        }
    }

    public void addKeyValue(String strKey, String strValue)
    {
        synchronized (m_values)
        {
            m_values.put(strKey.toLowerCase(), strValue);
        }
    }

    public String getStringValue(String strKey)
    {
        synchronized (m_values)
        {
            return (String) m_values.get(strKey.toLowerCase());
        }
    }

    /**
     * Null when the key is absent or its value is no whole number.
     */
    public Integer getIntValue(String strKey)
    {
        String strValue = getStringValue(strKey);
        if (strValue == null)
        {
            return null;
        }
        try
        {
            return new Integer(strValue.trim());
        }
        catch (NumberFormatException ex)
        {
            return null;
        }
    }

    public Iterator getKeys()
    {
        return getKeys("");
    }

    /**
     * The keys (lower case) that start with the prefix, as a copy, so the caller may add keys
     * while it iterates.
     */
    public Iterator getKeys(String strPrefix)
    {
        String strLower = strPrefix.toLowerCase();
        ArrayList keys = new ArrayList();
        synchronized (m_values)
        {
            Iterator it = m_values.keySet().iterator();
            while (it.hasNext())
            {
                String strKey = (String) it.next();
                if (strKey.startsWith(strLower))
                {
                    keys.add(strKey);
                }
            }
        }
        return keys.iterator();
    }
}
