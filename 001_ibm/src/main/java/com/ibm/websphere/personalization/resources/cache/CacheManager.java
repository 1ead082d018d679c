package com.ibm.websphere.personalization.resources.cache;

import com.ibm.websphere.cache.DistributedMap;
import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.util.EJSUtil;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Static facade over the JNDI-bound cache maps used by the rules engine; configuration is read
 * once, when the class loads.
 */
public class CacheManager{
  private static final Logger log = LogFactory.getLog(CacheManager.class);
  public static final String DEFAULT_CACHE_NAME = "services/cache/distributedmap";
  public static int DEFAULT_PRIORITY = 1;
  public static int DEFAULT_TIMEOUT = 0;
  public static String DEFAULT_MAX_RESULTS_TO_CACHE = "20";
  
  /**
   * JNDI names of every cache found so far by getCacheMap; invalidate() clears exactly these.
   */
  protected static final Set CACHE_LIST = new HashSet();
  public static final short CACHE_BY_QUERY = 0;
  public static final short CACHE_BY_ID = 0;

  public static final String RULE_COLLECTION_NAME = "ibmpznnt:rule";
  public static final String CAMPAIGN_COLLECTION_NAME = "ibmpznnt:campaign";
  public static final String RULE_MAPPING_COLLECTION_NAME =  "ibmpznnt:ruleMappings";
  public static final String RESOURCE_COLLECTION_COLLECTION_NAME = "ibmpznnt:resourceCollection";
  
  public static final String RULE_CACHE_NAME;
  public static final String CAMPAIGN_CACHE_NAME;
  public static final String RULE_MAPPING_CACHE_NAME;
  public static final String RESOURCE_COLLECTION_CACHE_NAME;
  

  /**
   * Together with cacheEnabled, records the result of the one-time class probe in
   * isCacheAvailable.
   */
  private static boolean inited = false;
  private static boolean cacheEnabled = false;

  static {
    try {
      // Unset properties yield -1. A value that does not parse throws NumberFormatException, which
      // skips the remaining assignments in this block and leaves their fields at their initial
      // values.
      String timeoutString = PersConfig.getString("rulesEngine.cache.timeout", "-1");
      DEFAULT_TIMEOUT = Integer.parseInt(timeoutString);
      String priorityString = PersConfig.getString("rulesEngine.cache.priority", "-1");
      DEFAULT_PRIORITY = Integer.parseInt(priorityString);
      DEFAULT_MAX_RESULTS_TO_CACHE = PersConfig.getString("rulesEngine.cache.maxEnumSize", DEFAULT_MAX_RESULTS_TO_CACHE);
    } catch (RuntimeException re) {
       re.printStackTrace();
    }
      // These finals are assigned outside the try so a configuration failure above cannot leave
      // them unassigned.
      RULE_CACHE_NAME = getCacheName(RULE_COLLECTION_NAME, CACHE_BY_QUERY);
      CAMPAIGN_CACHE_NAME = getCacheName(CAMPAIGN_COLLECTION_NAME, CACHE_BY_QUERY);
      RULE_MAPPING_CACHE_NAME = getCacheName(RULE_MAPPING_COLLECTION_NAME, CACHE_BY_QUERY);
      RESOURCE_COLLECTION_CACHE_NAME = getCacheName(RESOURCE_COLLECTION_COLLECTION_NAME, CACHE_BY_QUERY);
	  
  }
 
  private CacheManager(){
    //statics only please
  }

  /**
     * Convenience method to test for the presence of the WebSphere Caching service
	   *
	   * @return true if the DistributedMap class can be loaded
	   */
	  public static boolean isCacheAvailable(){
		   final String methodName = "isCacheAvailable";
		   // The probe runs once; the finally marks it done even when the class cannot be loaded,
		   // so later calls return the stored answer.
		   if (!inited){
		      try{
				     Class.forName("com.ibm.websphere.cache.DistributedMap");
					   CacheManager.cacheEnabled = true;
				     if(log.isDebugEnabled()){
				        log.debug(methodName, "cache available");
				     }
			    }catch(ClassNotFoundException ce){
			       CacheManager.cacheEnabled = false;
				     if(log.isDebugEnabled()){
				        log.debug(methodName, "cache unavailable");
				     }
			    }finally{
						inited = true;
			    }
		   }
		   return cacheEnabled;
	  }
	  
  /**
   * Convenience method to determine if a specific resource collection is enabled to use a dynamic cache.
   * 
   * @param resourceCollection - the name of the resource collection.
   * @return true if the cache is available and enabled for the resource collection
   */
  public static boolean isCacheEnabled(String resourceCollection) {
    final String defaultCacheEnabled = PersConfig.getString("rulesEngine.cache.enabled", Boolean.TRUE.toString());
	// A per-collection property overrides the global one, which defaults to true; any value other
	// than "true" (ignoring case) disables caching.
	final String cacheEnabled = PersConfig.getString("rulesEngine.cache.enabled." + resourceCollection, defaultCacheEnabled);
    return isCacheAvailable() && Boolean.valueOf(cacheEnabled).booleanValue();
  }

  public static int getMaxResultSizeToCache(String resourceCollection) {
	  final String maxSize = PersConfig.getString("rulesEngine.cache.maxEnumSize." + resourceCollection, DEFAULT_MAX_RESULTS_TO_CACHE);
	  // Throws NumberFormatException if the configured value is not an integer.
	  return Integer.parseInt(maxSize);
  }

  /**
   * Remove a particular object from the cache.
   * 
   * @param resourceCollection The name of the resource collection, e.g. ibmpznnt:rule
   * @param id The resource's cache id.
   * 
   * @return always false.
   */
  public static boolean invalidate(String resourceCollection, String id){
    final String methodName = "invalidate";
    if(log.isEntryExitEnabled()) log.entering(CacheManager.class.getName(), methodName, new Object[]{resourceCollection, id});
	  boolean success = false;
	  try{
      //remove from map of resource ids
      Map cache = getCacheMap(getCacheName(resourceCollection, CACHE_BY_ID));
      FindByIdCacheIdGenerator.getId(resourceCollection, id);
      // Without the caching service, the lookup result is treated as a plain Map.
      if (isCacheAvailable() && (cache instanceof DistributedMap)) {
        ((DistributedMap)cache).invalidate(id);
      } else {
        if (log.isDebugEnabled()) {
           log.debug(methodName, "cache is not a DistributedMap");
        }
        cache.remove(id);
      }
	  }catch(NamingException ne){
		  if(log.isDebugEnabled()) log.debug(methodName, "Caught NamingException locating cache for resource id cache.", ne);
	  }

    //remove any enumerations that may reference the object
    invalidate(resourceCollection);
    if(log.isEntryExitEnabled()) log.exiting(CacheManager.class.getName(), methodName, new Boolean(success));

    return success;
	}

  /**
   * Remove all enumerations related to a resource collection.
   * 
   * @param resourceCollection The name of the resource collection, e.g. ibmpznnt:rule
   * 
   * @return always false.
   */
  public static boolean invalidate(String resourceCollection){
    final String methodName = "invalidate";
    if(log.isEntryExitEnabled()) log.entering(CacheManager.class.getName(), methodName, new Object[]{resourceCollection});
	  boolean success = false;
	  try{
      Map map = getCacheMap(getCacheName(resourceCollection, CACHE_BY_QUERY));
      map.clear();
	  }catch(NamingException ne){
		  if(log.isDebugEnabled()) log.debug(methodName, "Caught NamingException locating cache for query cache.", ne);
	  }
    if(log.isEntryExitEnabled()) log.exiting(CacheManager.class.getName(), methodName, new Boolean(success));
    return success;
	}
  
  /**
   * Clear every cache that has been looked up so far.
   * 
   * @return always false.
   */
  public static boolean invalidate(){
    final String methodName = "invalidate";
    if(log.isEntryExitEnabled()) log.entering(CacheManager.class.getName(), methodName);
	  boolean success = false;
	  try{
      // Re-adding a name that is already in CACHE_LIST leaves the set unchanged, so getCacheMap
      // does not disturb this iteration. A NamingException on one cache stops the clearing of the
      // caches after it.
      synchronized(CACHE_LIST) {
        for (Iterator it = CACHE_LIST.iterator(); it.hasNext(); ){
          String cacheName = (String)it.next();
          if (log.isDebugEnabled()) log.debug(methodName, "cache name", cacheName);
          Map map = getCacheMap(cacheName);
          map.clear();
        }
      }
	  }catch(NamingException ne){
		  if(log.isDebugEnabled()) log.debug(methodName, "Caught NamingException locating cache for query cache.", ne);
	  }
    if(log.isEntryExitEnabled()) log.exiting(CacheManager.class.getName(), methodName, new Boolean(success));
    return success;
	}

  /**
   * Get the value of a custom cache key, if one has been set.
   * 
   * @return the custom key or null if not set
   */
  protected static String getCustomCacheKey(RequestContext reqContext) {
    final String methodName = "getCustomCacheKey";
    if(log.isEntryExitEnabled()) log.entering(CacheManager.class.getName(), methodName, new Object[]{reqContext});

    // A request attribute takes precedence over a session one. A non-String value under this key
    // causes a ClassCastException.
    String customCacheKey = (String)reqContext.getRequestAttribute("ibm.wcp.cache.user.key");
    if (customCacheKey == null) {
      customCacheKey = (String)reqContext.getSessionAttribute("ibm.wcp.cache.user.key");
    }

    if(log.isEntryExitEnabled()) log.exiting(CacheManager.class.getName(), methodName, customCacheKey);
    return customCacheKey;
  }


  /**
   * Retreive an element from the cache.
   * 
   * @param cacheName The name of the cache.
   * @param id The id of the cached object.
   * 
   * @return The cached object requested or null if not found.
   */
  public static Object get(String cacheName, String id){
    final String methodName = "get";
    if(log.isEntryExitEnabled()) log.entering(CacheManager.class.getName(), methodName, new Object[]{cacheName, id});            

    Object o = null;

    try{
      Map map = getCacheMap(cacheName);
      o = map.get(id);
      if(log.isDebugEnabled()){
        log.debug(methodName, "object requested from cache", new Object[]{cacheName, id, o});
      }


      //Special processing for enumerations
      if (o instanceof EnumerationProxy) {
        o = ((EnumerationProxy)o).copy();                
        if(log.isDebugEnabled()){
          log.debug(methodName, "copy of EnumerationProxy will be returned", new Object[]{cacheName, id, o});
        }        
      }
    }catch(NamingException ne){
      if(log.isDebugEnabled()) log.debug(methodName, "Caught NamingException locating cache.  Personalization will be unable retreive the specified object from the cache.", ne);
    }

    if(log.isDebugEnabled()){
      if(o != null){
        log.debug(methodName, "probable cache hit", o);
      }else{
        log.debug("getObjectFromCache", "probable cache miss", o);
      }
    }
    if(log.isEntryExitEnabled()) log.exiting(CacheManager.class.getName(), methodName, o);
    return o;
  }

  /**
   * Add an element to the cache.
   * 
   *
   * @return a boolean indicating whether or not the operation succeeded.
   */
  public static boolean put(String cacheName, String id, Serializable value)
  {
    final String methodName = "put";
    if(log.isEntryExitEnabled()) log.entering(CacheManager.class.getName(), methodName, new Object[]{cacheName, id, value});
    boolean success = false;

    try
    {
      Map cache = getCacheMap(cacheName);
      
      // Priority and timeout come from configuration; the sharing policy is the map's own, and no
      // dependency ids are attached.
      if(isCacheAvailable() && (cache instanceof DistributedMap)){
       //value is serializable if we make it this far.
       ((DistributedMap)cache).put(id, value, DEFAULT_PRIORITY, DEFAULT_TIMEOUT, ((DistributedMap)cache).getSharingPolicy(), null);
      }else{
        if(log.isDebugEnabled()) log.debug("put", "cache is not a DistributedMap");
        cache.put(id, value);
      }
      
      if(log.isDebugEnabled()){
        log.debug("put", "Added object to cache", new Object[]{cacheName, id, value});
      }
      // Set only after the value is stored; a failed lookup returns false.
      success = true;
    }catch(NamingException ne)
    {
      if(log.isDebugEnabled()) log.debug("put", "Caught NamingException locating cache.  Some Personalization caches may be unavailable.", ne);
      ne.printStackTrace();
    } 

    if(log.isEntryExitEnabled()) log.exiting(CacheManager.class.getName(), methodName);
    return success;

  }


  /**
   * Looks up the cache map by JNDI name in the InitialContext from EJSUtil.getInitialContext()
   * and records the name for later invalidation.
   * 
   * @see com.ibm.websphere.personalization.util.EJSUtil#getInitialContext()
   */
  private static Map getCacheMap(String jndiName) throws NamingException 
  {
    InitialContext ic = EJSUtil.getInitialContext();
    Map map = (Map)ic.lookup(jndiName);
    // Only names that resolve to a map are recorded, so invalidate() visits only caches that were
    // actually found.
    if (map != null) {
      synchronized(CACHE_LIST) {
        CACHE_LIST.add(jndiName);
      }
    }
    return map;
  }

   
  /**
   * Resolution order: rulesEngine.cache.jndiName.<collection>, then rulesEngine.cache.jndiName,
   * then DEFAULT_CACHE_NAME.
   */
  public static String getCacheName(String resourceCollectionName, short cacheType) {
    final String key = "rulesEngine.cache.jndiName." + resourceCollectionName;
    return PersConfig.getString(key, PersConfig.getString("rulesEngine.cache.jndiName", DEFAULT_CACHE_NAME));
  }

}
