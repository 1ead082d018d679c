package com.ibm.websphere.personalization;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Property retrieval from config.services.PersonalizationService properties file.<br>
 * This class handles retrieving properties from the PersonalizationService properties file.
 * This class is not intended to be used by clients of the API.<br>
 * <br>
 * Method Summary:<br>
 * getString(String propertyName)<br>
 * <br>
 */
public class PersConfig {

    /**
     * Logger instance for this class.
     */
    
    private static final Logger log = LogFactory.getLog(PersConfig.class);
    
    /**
     * Name of the property that identifies the repository jndi name.
     */
    public static final String RULES_REPOSITORY_KEY = "rulesRepository.jndiName";
    /**
     * Keys looked up in the bundle named config.services.PersonalizationService through getString.
     */
    public static final String RULES_WORKSPACE_KEY = "rulesRepository.workspace";
    public static final String RULES_REPOSITORY_USER_KEY = "rulesRepository.userName";
    public static final String RULES_REPOSITORY_PASSWORD_KEY = "rulesRepository.password";
    public static final String DEFAULT_RULE_EXIT_KEY = "rulesEngine.defaultRuleExit";
    public static final String EXCEPTION_HANDLING_KEY = "rulesEngine.exceptionHandling";

    //key for specifying an explicit userid to use when runtime access is needed
    public static final String RULES_RUNTIME_USER_KEY = "rulesEngine.userName";
    public static final String RULES_RUNTIME_PASSWORD_KEY = "rulesEngine.password";

    //resource/rulesEngine cache props
    public static final String CACHE_ENABLED_KEY = "rulesEngine.cache.enabled";
    public static final String CACHE_JNDI_NAME = "rulesEngine.cache.jndiName";
    public static final String CACHE_MAX_RESULT_SIZE_KEY = "rulesEngine.cache.maxEnumSize";
    public static final String CACHE_TIMEOUT = "rulesEngine.cache.timeout";
    public static final String CACHE_PRIORITY = "rulesEngine.cache.priority";
   
   
    //campaign level 	resource/rulesEngine cache props
    public static final String CACHE_ENABLED_COLLECTION_KEY_PREFIX = "rulesEngine.cache.enabled.";
    /**
     * Prefixes end with a dot and take a suffix. For example, CACHE_ENABLED_COLLECTION_KEY_PREFIX
     * + "X" gives "rulesEngine.cache.enabled.X".
     */
    public static final String CACHE_JNDI_NAME_COLLECTION_PREFIX = "rulesEngine.cache.jndiName.";
    public static final String CACHE_MAX_RESULT_SIZE_KEY_COLLECTION_KEY_PREFIX = "rulesEngine.cache.maxEnumSize.";
     
       
    
    /**
     * Name of the property that identifies the data source context.  This resource is used at
     * runtime to look up the resource content. 
     */
    public static final String DATASOURCE_CONTEXT_KEY = "resourceEngine.datasourceContext";
    
    /**
     * Name of the property that identifies the jndi name for the email session.
     */
    public static final String EMAIL_SESSION_JNDI_NAME = "email.session.jndiName";
    
    /**
     * Name of the property that identifies the port on the content server that is used by the
     * email mechanism to obtain asset references that are attached to the email message.
     */
    public static final String EMAIL_CONTENT_SERVER_PORT = "email.contentServer.port";
    
    
   
  
    /**
     * Properties file.
     */
    private static final ResourceBundle configurationBundle = 
        ResourceBundle.getBundle("config.services.PersonalizationService");

    /**
     * Transient Properties.
     */
    private static final HashMap transientProperties = new HashMap();
    
    
    
    /**
     * Not instantiable; all access is through the static methods.
     */
    private PersConfig()
    {
        // Private, so the class is used only through its static methods.
        super();
    }

    
    
     
    
    
    /**
     * Find a property from the properties file, or <code>null</code> if it is missing.
     */
    public static String getString(String propertyName)
    {
    	// A null default means a key missing from both the cache and the file comes back as null.
    	return getString(propertyName, null);
    }
     
    
    /**
     * Find a property from the properties file.
     * All the properties retrieved through this method are cached if found in the properties file.
     * If you have to retrieve the same property more than once we suggest you to store it in a
     * local variable or constant so that this method is called only once.
     * @return the property value, or <code>defaultValue</code> if it is not found.
     */
    public static String getString(String propertyName, String defaultValue)
    {
    	// The bundle is loaded during class initialisation. If it cannot be found, that
    	// initialisation fails, and the first use of PersConfig throws.
    	String value = null;
		/* First check if the property is already in the transient properties.
		 * If it is, the value is read from the map under its lock and returned.
		 */
    	boolean cached;
    	synchronized (transientProperties)
    	{
    		cached = transientProperties.containsKey(propertyName);
    		if (cached)
    			value = (String)transientProperties.get(propertyName);
    	}
    	if (!cached)
    	{
    		/* Get the value from the properties file. Missing properties fall back to the default
    		 * value and are not cached.
    		 */
    		try
    		{
    			// ResourceBundle.getString throws MissingResourceException for an absent key. That
    			// case is handled by the catch below.
    			value = configurationBundle.getString(propertyName);
				// Properties are not refreshed, so if it exists in the properties file is cached.
    			synchronized(transientProperties)
				{
					// Only values found in the file are cached. The bundle is held in a static
					// final field and is not reloaded, so a cached value matches the file for the
					// life of the class.
					transientProperties.put(propertyName, value);
				}
    		}
    		catch (MissingResourceException exception)
    		{
    			// The default is returned but never stored. Later calls look the key up again, and
    			// different callers may pass different defaults for the same key.
    			value = defaultValue;
    		}
    	}
    	return value;
    }
        
    
    
    /**
     * Add a property to the property store.<br>
     * If the same property already exists for this store, the old property will be replaced.
     * 
     */
    public static void setString(String propertyName, String propertyValue)
    {
    	synchronized (transientProperties)
    	{
			// The cache is consulted before the file, so a value set here wins on every later
			// getString. For example, after setString("rulesEngine.cache.enabled", "false"),
			// getString returns "false" even if the file says "true".
			transientProperties.put(propertyName, propertyValue);
    	}
    }
}
