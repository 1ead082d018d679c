/*
 * Adapts a resource domain of any of three interface levels so callers can use context-free,
 * ResourceContext and RequestContext lookups alike. Each constructor stores the domain in one of
 * three fields and raises the matching flag. Lookups test those flags and delegate to the richest
 * call the domain offers, turning a RequestContext into a ResourceContext, or a Query into an SQL
 * string, when needed. Most failures are logged at debug level and swallowed, so lookups return
 * null or an empty enumeration instead of throwing. The RequestContext lookups also read a
 * per-collection cache and, in preview mode, fold the preview user resource into their results
 * through mergeMultiValueProperties.
 */
package com.ibm.websphere.personalization.resources;

import com.ibm.wcm.resources.MetadataConnectionProvider;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.cache.CacheManager;
import com.ibm.websphere.personalization.resources.cache.EnumerationProxy;
import com.ibm.websphere.personalization.resources.cache.FindByIdCacheIdGenerator;
import com.ibm.websphere.personalization.resources.cache.FindByQueryCacheIdGenerator;
import com.ibm.websphere.personalization.resources.collections.ResourceCollection;
import com.ibm.websphere.query.base.ISelectQueryCallback;
import com.ibm.websphere.query.base.Query;
import com.ibm.websphere.query.base.QueryException;
import com.ibm.websphere.query.callbacks.DB2SqlSelectQueryCallback;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Wrapping a ResourceDomain allows additional helper methods to be provided
 * that may not be on the ResourceDomain interface directly, but are good to 
 * be available.
 */
 
public class ResourceDomainWrapper implements ResourceDomain2, ResourceDomain3, MetadataConnectionProvider  {

    private static final String copyright = "Licensed Materials - Property of Acme\n\n5724-B88\n\n\u00a9 Copyright Acme Ltd.  2001, 2002";
    private static final Logger log = LogFactory.getLog(ResourceDomainWrapper.class);
    /**
     * Stateless, so one shared instance serves every lookup that has nothing to return;
     * nextElement always throws because hasMoreElements is always false.
     */
    private static final Enumeration EMPTY_ENUMERATION = new Enumeration() { public boolean hasMoreElements() { return false; } public Object nextElement() { throw new NoSuchElementException("No more Elements present "); } };

    /**
     * Only the field matching the constructor used is set, and only its flag is true; the others
     * stay null and false, so every dispatch below must test the flags before touching a field.
     */
    protected ResourceDomain resourceDomain1;
    protected ResourceDomain2 resourceDomain2;
    protected ResourceDomain3 resourceDomain3;
    protected boolean isResDomain1 = false;
    protected boolean isResDomain2 = false;
    protected boolean isResDomain3 = false;
    /**
     * Never assigned in this class, so the context-free overloads pass a null ResourceContext to
     * the contextual ones.
     */
    private static ResourceContext dummyResContext = null;
    protected String className = null;
    /**
     * Supplies the collection name used for cache names and cache ids, and the resource class name
     * that the preview logic compares against.
     */
    protected ResourceCollection collection;

	/**
	 * Java picks the constructor from the argument's compile-time type, so a domain passed as a
	 * ResourceDomain reference sets isResDomain1 even if the object also implements a richer
	 * interface.
	 */
	public ResourceDomainWrapper(ResourceDomain domain, ResourceCollection cm) {
		resourceDomain1 = domain;
		isResDomain1 = true;
        collection = cm;
	}
	public ResourceDomainWrapper(ResourceDomain2 domain, ResourceCollection cm) {
		resourceDomain2 = domain;
		isResDomain2 = true;
        collection = cm;
	}
	public ResourceDomainWrapper(ResourceDomain3 domain, ResourceCollection cm) {
		resourceDomain3 = domain;
		isResDomain3 = true;
        collection = cm;
	}
    public boolean areDynamicAttributesSupported() {
		final String methodName = "areDynamicAttributesSupported";

        if (log.isEntryExitEnabled()) {
            log.entering(ResourceDomainWrapper.class.getName(), methodName);
        }

		boolean result = false;
		
		// always use the ResourceDomain object, since it does not take context
		try
		{
			// Any failure here, including a ClassCastException from one of these casts, is caught
			// below and leaves the result false.
			ResourceDomain domain = isResDomain1 ? resourceDomain1 : isResDomain2 ? (ResourceDomain) resourceDomain2 : (ResourceDomain) resourceDomain3;
			result = domain.areDynamicAttributesSupported();
		}
		catch (Throwable t) {
			if (log.isDebugEnabled()) {
				log.debug(methodName, t.getMessage(), t);
			}            
		} 
		return result;
    }

    public Resource findById(String id) {
		final String methodName = "findById";

        if (log.isEntryExitEnabled()) {
            log.entering(ResourceDomainWrapper.class.getName(), methodName, new Object[] { id });
        }
		
		// Delegates with a null context: a ResourceDomain2 gets null, a plain ResourceDomain
		// ignores it, and a wrapper built only from ResourceDomain3 logs a mismatch and returns
		// null.
		Resource res = findById(id, dummyResContext);
        if (log.isEntryExitEnabled()) {
            log.exiting(ResourceDomainWrapper.class.getName(), methodName, res);
        }
		return res;
    }
    
    public Enumeration findResourcesByProperty(String name, String value) {
		final String methodName = "findResourcesByProperty";

        if (log.isEntryExitEnabled()) {
            log.entering(ResourceDomainWrapper.class.getName(), methodName, new Object[] { name, value });
        }
		
		// Same delegation as findById above: a null context, and an empty enumeration rather than
		// null when nothing is found.
		Enumeration enumeration = findResourcesByProperty(name, value, dummyResContext);
        if (log.isEntryExitEnabled()) {
            log.exiting(ResourceDomainWrapper.class.getName(), methodName, enumeration);
        }

		return enumeration;
    }

    public Enumeration findResourcesByQueryString(String queryString,String queryLanguage) throws QueryLanguageNotSupportedException {
		final String methodName = "findResourcesByQueryString";
        if (log.isEntryExitEnabled()) {
            log.entering(ResourceDomainWrapper.class.getName(), methodName, new Object[] { queryString, queryLanguage });
        }

		Enumeration enumeration = null;

        try {
        	// Only isResDomain2 is tested; every other wrapper goes to resourceDomain1.
        	if (isResDomain2) {
        		enumeration = resourceDomain2.findResourcesByQueryString(queryString, queryLanguage);
        	} else {
        		enumeration = resourceDomain1.findResourcesByQueryString(queryString, queryLanguage);
        	}
            
		}
		catch (Throwable t) {
		// swallow throwable 
			if (log.isDebugEnabled()) {
				log.debug(methodName, "error " + t.getMessage(), t);
			}            
		} finally {
			// Running in finally means a null from the delegate and a swallowed failure both end
			// as the shared empty enumeration, so callers never receive null.
			if (enumeration == null) {
				enumeration = EMPTY_ENUMERATION;
			}
		}

        if (log.isEntryExitEnabled()) {
            log.exiting(ResourceDomainWrapper.class.getName(), methodName, enumeration);
        }

		return enumeration;
    }
    
    public boolean isQueryLanguageSupported(String language)  {
		final String methodName = "isQueryLanguageSupported";

        if (log.isEntryExitEnabled()) {
            log.entering(ResourceDomainWrapper.class.getName(), methodName, new Object[] { language });
        }
		
        boolean supported = false;

        try {
            // A wrapper built only from a ResourceDomain3 takes the mismatch branch and reports
            // false.
            if (isResDomain2) {
            	supported = resourceDomain2.isQueryLanguageSupported(language);
            } else if (isResDomain1) {
            	// this method is on ResourceDomain, so this call should work on all ResourceDomains
            	supported = resourceDomain1.isQueryLanguageSupported(language);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug(methodName, "wrapper-to-concrete-mismatch");
                }
            }
		}
		catch (Throwable t) {
		// swallow throwable
			if (log.isDebugEnabled()) {
				log.debug(methodName, "error " + t.getMessage(), t);
			}            
		}

        if (log.isEntryExitEnabled()) {
            log.exiting(ResourceDomainWrapper.class.getName(), methodName, new Boolean(supported));
        }

        return supported;
    }

  
    public Resource findById(String id, ResourceContext resContext)  {
		final String methodName = "findById";

        if (log.isEntryExitEnabled()) {
            log.entering(ResourceDomainWrapper.class.getName(), methodName, new Object[] { id, resContext });
        }

		Resource res = null;

        try {

            // There is no ResourceDomain3 branch, so a wrapper built from one returns null after
            // logging the mismatch.
            if (isResDomain2) {
            	res = resourceDomain2.findById(id, resContext);
            } else if (isResDomain1) {
            	// this method is on ResourceDomain, so this call should work on all ResourceDomains
            	res = resourceDomain1.findById(id);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug(methodName, "wrapper-to-concrete-mismatch");
                }
            }
		}
		catch (Throwable t) {
		// swallow throwable
			if (log.isDebugEnabled()) {
				log.debug(methodName, "error " + t.getMessage(), t);
			} 
		}

        if (log.isEntryExitEnabled()) {
            log.exiting(ResourceDomainWrapper.class.getName(), methodName, res);
        }

		return res;

    }
    
    public Enumeration findResourcesByProperty(String name, String value, ResourceContext resContext) {
		final String methodName = "findResourcesByProperty";

        if (log.isEntryExitEnabled()) {
            log.entering(ResourceDomainWrapper.class.getName(), methodName, new Object[] { name, value, resContext });
        }

		Enumeration enumeration = null;

        try {
            if (isResDomain2) {
            	enumeration = resourceDomain2.findResourcesByProperty(name, value, resContext);
            } else if (isResDomain1) {
                // this method is on ResourceDomain, so this call should work on all ResourceDomains
            	enumeration = resourceDomain1.findResourcesByProperty(name, value);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug(methodName, "wrapper-to-concrete-mismatch");
                }
            }
		}
		catch (Exception t) {
		// swallow throwable
			if (log.isDebugEnabled()) {
				log.debug(methodName, "error " + t.getMessage(), t);
			}            
		} finally {
			if (enumeration == null) {
				enumeration = EMPTY_ENUMERATION;
			}
		}

        if (log.isEntryExitEnabled()) {
            log.exiting(ResourceDomainWrapper.class.getName(), methodName, enumeration);
        }

		return enumeration;
    }

    public Enumeration findResourcesByQuery(Query query, ResourceContext resContext) throws QueryException {
		final String methodName = "findResourcesByQuery";

        if (log.isEntryExitEnabled()) {
            log.entering(ResourceDomainWrapper.class.getName(), methodName, new Object[] { query, resContext });
        }
		
		Enumeration enumeration = null;

		if (enumeration != null) {
			if (log.isDebugEnabled()) {
				log.debug(methodName, "cache hit");
			}
		} else { 
		   try {
	            if (isResDomain2) {
	            	enumeration = resourceDomain2.findResourcesByQuery(query, resContext);
	            } else if (isResDomain1) {
					// Plain ResourceDomains only take query strings, so build an SQL string with the DB2 callback.
					ISelectQueryCallback queryCallback = new DB2SqlSelectQueryCallback();
					// A QueryException from building the string is caught below, so this method
					// returns the empty enumeration despite its throws clause.
					String queryString = query.buildString(queryCallback);
	            	enumeration = resourceDomain1.findResourcesByQueryString(queryString,"SQL");
	            } else {
	                if (log.isDebugEnabled()) {
	                    log.debug(methodName, "wrapper-to-concrete-mismatch");
	                }
	            }
			}
			catch (Exception t) {
			// swallow throwable
				if (log.isDebugEnabled()) {
					log.debug(methodName, "error " + t.getMessage(), t);
				}            
			} finally {
				if (enumeration == null) {
					enumeration = EMPTY_ENUMERATION;
				}
			}
	 	}
		

        if (log.isEntryExitEnabled()) {
            log.exiting(ResourceDomainWrapper.class.getName(), methodName, enumeration);
        }

		return enumeration;
    }
    /**
     * Copies every bean property that has both a getter and a setter from source to target,
     * skipping null values; a null argument or a target that is not of source's class returns
     * without change, and a failure on one property skips only that property.
     */
    public static void mergeMultiValueProperties(Resource source, Resource target) {
		final String methodName = "mergeMultiValueProperties";


        if (log.isEntryExitEnabled()) {
            log.entering(ResourceDomainWrapper.class.getName(), methodName, new Object[] { source, target });
        }

		
		if ((source == null)||(target== null))
		{		
			return;	
		}
			
		// The copy happens only if target's class is source's class or a subclass of it, so every
		// setter found on source's class can be invoked on target.
		Class sourceClass = source.getClass();	
		
		// copy every non-null readable and writable bean property from source to target
		if (sourceClass.isAssignableFrom(target.getClass()))
		{
			 try {
			 	// Introspection includes inherited properties; the read-only class property from
			 	// getClass has no write method and is skipped by the check below.
			 	java.beans.BeanInfo sourceInfo = java.beans.Introspector.getBeanInfo(sourceClass);

			 	java.beans.PropertyDescriptor[] descriptors = sourceInfo.getPropertyDescriptors();
				java.beans.PropertyDescriptor pdTmp = null;
				java.lang.reflect.Method readMeth = null;
				java.lang.reflect.Method writeMeth = null;
				Object mergeVal = null;
				for (int i=0; i< descriptors.length; i++)
				{	
					 pdTmp = descriptors[i];
						readMeth = pdTmp.getReadMethod();
						writeMeth = pdTmp.getWriteMethod();
						if ((readMeth != null)&&(writeMeth != null))
						{	
							try {
							// A null argument array invokes the no-argument getter.
							mergeVal = readMeth.invoke(source,null);
								
							// A null value is not copied, so target keeps its own value for that
							// property.
							if (mergeVal != null)
								writeMeth.invoke(target, new Object[] {mergeVal} );
							} catch (Exception e) {
							}
						}				
				
				}			
			
			 }
			 catch (java.beans.IntrospectionException e) {
			}
		
		}
		
        if (log.isEntryExitEnabled()) {
            log.exiting(ResourceDomainWrapper.class.getName(), methodName);
        }


	}
    /**
     * Lookup order is cache, then the richest delegate, then the preview merge; preview requests
     * skip the cache both ways so the merged result is neither read from nor written to it.
     */
    public Resource findById(String id, RequestContext rctx)  {
		final String methodName = "findById";

        if (log.isEntryExitEnabled()) {
            log.entering(ResourceDomainWrapper.class.getName(), methodName, new Object[] { id, rctx  });
        }

        
        // Preview requests bypass the cache, because the preview merge below changes res.
        boolean caching = CacheManager.isCacheEnabled(collection.getCollectionName()) && !(rctx != null && rctx.isPreviewMode());
		Resource res= null;
        String cacheName = null;
        String cacheId = null;

        if (caching) {
            // Short 0 selects the same cache name that findResourcesByQuery uses for this
            // collection.
            cacheName = CacheManager.getCacheName(collection.getCollectionName(), (short)0); 
            cacheId = FindByIdCacheIdGenerator.getId(collection.getCollectionName(), id);
            res = (Resource) CacheManager.get(cacheName, cacheId);
            if (res != null) {
                if (log.isDebugEnabled()) {
                    log.debug(methodName, "cache hit", res);
                }
            }
        }
        
		// Runs on a cache miss and whenever caching is off.
		if (res == null)
        {
            if (caching) {
                if (log.isDebugEnabled()) {
                    log.debug(methodName, "cache miss");
                }
            }
            
            try {

                // ResourceDomain3 is tried first because it takes the RequestContext directly;
                // ResourceDomain2 needs it reduced to a ResourceContext.
                if (isResDomain3) {
                    res = resourceDomain3.findById(id, rctx);                
                } else if (isResDomain2) {
                    ResourceContext resContext = null;
                   	if (rctx != null)
                    	resContext = rctx.getResourceContext();
                        // Despite its indentation, this call is not governed by the if above: it
                        // always runs in this branch, with a null context when rctx is null.
                        res = resourceDomain2.findById(id, resContext);
                } else {
                    // this method is on ResourceDomain, so this call should work on all ResourceDomains
                    res = resourceDomain1.findById(id);
                }
            }
            catch (Exception t) {
            
                if (log.isDebugEnabled()) {
                    log.debug(methodName, "error " + t.getMessage(), t);
                }            
            }

            // Stores after every miss, whatever res holds, including null after a swallowed
            // failure.
            if (caching) {
                CacheManager.put(cacheName, cacheId, res);
            }                
        }
		// Since caching was off for preview requests, the merge below changes only this freshly
		// fetched object and never a cached copy.
		if (rctx != null && rctx.isPreviewMode())
		{	
		Resource previewRes = rctx.getPreviewUserResource();
			if ((previewRes != null)&&(res != null))
			{
				// For example, a preview user with id "u1" and a found resource with id "u1" of
				// the same class name get merged, so the preview's non-null properties overwrite
				// res; a different id leaves res untouched.
				if ((previewRes != null) && (previewRes.getId() != null) && (previewRes.getId().equals(res.getId())))
				{
					if (previewRes.getClass().getName().equals(res.getClass().getName()))
					{	
						mergeMultiValueProperties(previewRes, res);
					
					}	
				
				}
			
			}
		
		}
        if (log.isEntryExitEnabled()) {
            log.exiting(ResourceDomainWrapper.class.getName(), methodName, res);
        }

		return res;
    }
    
    /**
     * Unlike findById, this lookup uses no cache; a delegate failure is swallowed and replaced
     * with the empty enumeration so that the preview step can still run.
     */
    public Enumeration findResourcesByProperty(String name, String value, RequestContext rctx) {
        final String methodName = "findResourcesByProperty";

        if (log.isEntryExitEnabled()) {
            log.entering(ResourceDomainWrapper.class.getName(), methodName,
                new Object[] { name, value, rctx });
        }

        Enumeration enumeration = null;

        try {
            if (isResDomain3) {
                enumeration = resourceDomain3.findResourcesByProperty(name, value,
                    rctx);
            } else if (isResDomain2) {
                ResourceContext resContext = null;
                if (rctx != null)
                    resContext = rctx.getResourceContext();
                    enumeration = resourceDomain2.findResourcesByProperty(name,
                        value, resContext);
            } else {
                // this method is on ResourceDomain, so this call should work on
                // all ResourceDomains
                enumeration = resourceDomain1.findResourcesByProperty(name,
                    value);
            }
        } catch (Exception e) {
            // swallow throwable
            if (log.isDebugEnabled()) {
                log.debug(methodName, "error " + e.getMessage(), e);
            }
            
            // Don't let failures break everything - return an empty set of results.
            enumeration = EMPTY_ENUMERATION;
            
        }

        // The preview resource is only considered when its class name equals the collection's
        // resource class, so a user resource never enters another collection's results.
        if (rctx != null && rctx.isPreviewMode()) {
            // In preview mode, include the preview user resource if it belongs to this
            // collection and its property matches the requested value.
            try {
                Resource r = rctx.getPreviewUserResource();
                if ((r != null) && r.getClass().getName().equals(collection.getResourceClass())) 
				{
                    // The getter is built by capitalising the first letter: name "age" gives
                    // getAge and "a" gives getA; an empty or null name throws, which the outer
                    // catch logs and leaves the results unchanged.
                    String base = name.substring(0, 1);
                    base = base.toUpperCase();
                    if (name.length() > 1) {
                        base += name.substring(1);
                    }
                    String getter = "get" + base;
                    Method meth = r.getClass().getMethod(getter, null);
                    Object val = meth.invoke(r, null);
                    // Matches when both the property value and the requested value are null, or
                    // when the value equals the request using the property value's own equals.
                    if ((val == null && value == null) || 
                        (val != null && val.equals(value))) {
                            // put the preview resource first, merging any found resource with the same id into it
                            Vector v = new Vector();
							
                            // The preview resource goes first so it always appears at the head of
                            // the results.
                            v.addElement(r);
                            try {		
								String prevId = r.getId();
									// Found resources with another id follow the preview resource;
									// one with the same id is dropped and its non-null properties
									// are copied into the preview resource, the opposite direction
									// to findById. A failure mid-loop keeps what was collected so
									// far, and the vector replaces the delegate's enumeration,
									// which this loop has consumed.
									while (enumeration.hasMoreElements()) {
									Resource foundRes = (Resource)enumeration.nextElement();
									if (!foundRes.getId().equals(prevId))
										v.addElement(foundRes); 
									else
										mergeMultiValueProperties(foundRes, r); 
                        	    }
							} catch (Exception compExc) {
							
								// Swallow exception
							}
                            // replace the enumeration
                            enumeration = v.elements();
                    } 
                }
            } catch (Exception e) {                
                if (log.isDebugEnabled()) {
                    log.debug(methodName, "error " + e.getMessage(), e);
                }            
            }
        }
    
		// Covers a delegate that returned null without throwing, so callers never receive null.
		if (enumeration == null) {
			enumeration = EMPTY_ENUMERATION;
		}

        if (log.isEntryExitEnabled()) {
            log.exiting(ResourceDomainWrapper.class.getName(), methodName, enumeration);
        }

        return enumeration;
    }

    /**
     * The cache is consulted whenever it is enabled for the collection, with no preview exception,
     * and the cache id is built from the collection name, the query and the request context.
     */
    public Enumeration findResourcesByQuery(Query query, RequestContext rctx) throws QueryException {
		final String methodName = "findResourcesByQuery";

        if (log.isEntryExitEnabled()) {
            log.entering(ResourceDomainWrapper.class.getName(), methodName, new Object[] { query, rctx });
        }

        boolean caching = CacheManager.isCacheEnabled(collection.getCollectionName());
		Enumeration enumeration = null;
        String cacheName = null;
        String cacheId = null;

        if (caching) {
            cacheName = CacheManager.getCacheName(collection.getCollectionName(), (short)0); 
            cacheId = FindByQueryCacheIdGenerator.getId(collection.getCollectionName(), query, rctx);
            // A hit returns the stored Enumeration object itself, without running the query again.
            enumeration = (Enumeration) CacheManager.get(cacheName, cacheId);
            if (enumeration != null) {
                if (log.isDebugEnabled()) {
                    log.debug(methodName, "cache hit", enumeration);
                }
            }
        }        
        
		if (enumeration == null)
        {
            if (caching) {
                if (log.isDebugEnabled()) {
                    log.debug(methodName, "cache miss");
                }
            }
            
            
            try {
                if (isResDomain3) {
                    enumeration = resourceDomain3.findResourcesByQuery(query, rctx);                
                } else if (isResDomain2) {
                        ResourceContext resContext = null;
                        if (rctx != null)
                        resContext = rctx.getResourceContext();
                    enumeration = resourceDomain2.findResourcesByQuery(query, resContext);
                } else if (isResDomain1) {
                    // Plain ResourceDomains only take query strings, so build an SQL string with the DB2 callback.
                    ISelectQueryCallback queryCallback = new DB2SqlSelectQueryCallback();
                    String queryString = query.buildString(queryCallback);
                    enumeration = resourceDomain1.findResourcesByQueryString(queryString,"SQL");
                } else {
                    if (log.isDebugEnabled()) {
                        log.debug(methodName, "wrapper-to-concrete-mismatch");
                    }
                }

                // Wrap the results for caching if enabled.
                if (caching && enumeration != null) {
                    // Results go out wrapped in EnumerationProxy with the collection name and
                    // cache id; this method stores nothing in the cache itself.
                    enumeration = new EnumerationProxy(enumeration, collection.getCollectionName(), cacheId);                
                }
            } 
            catch (Exception t) {
            // swallow throwable
                if (log.isDebugEnabled()) {
                    log.debug(methodName, "error " + t.getMessage(), t);
                }            
            } finally {
                // On a failure nothing is wrapped, and the caller gets the empty enumeration.
                if (enumeration == null) {
                    enumeration = EMPTY_ENUMERATION;
                }
            }
        }
		

        if (log.isEntryExitEnabled()) {
            log.exiting(ResourceDomainWrapper.class.getName(), methodName, enumeration);
        }

		return enumeration;
    }

    /**
     * Each metadata method delegates only when the wrapper was built from a ResourceDomain3 that
     * also implements MetadataConnectionProvider; otherwise it returns null, or false for the
     * boolean ones.
     */
    public Object getMetadataConnection(RequestContext context) {
        if (isResDomain3 && resourceDomain3 instanceof MetadataConnectionProvider) {
            return ((MetadataConnectionProvider)resourceDomain3).getMetadataConnection(context);
        }
        return null;
    }

    public boolean closeMetadataConnection(Object connection, RequestContext context) {
        if (isResDomain3 && resourceDomain3 instanceof MetadataConnectionProvider) {
            return ((MetadataConnectionProvider)resourceDomain3).closeMetadataConnection(connection, context);
        }
        return false;
    }

    /**
     * Short-circuit evaluation keeps the cast from running unless both earlier checks pass.
     */
    public boolean supportsMetadata() {
        return isResDomain3 && resourceDomain3 instanceof MetadataConnectionProvider && 
               ((MetadataConnectionProvider)resourceDomain3).supportsMetadata();
    }
    
    public String getMetadataSchemaName() {
        if (isResDomain3 && resourceDomain3 instanceof MetadataConnectionProvider) {
            return ((MetadataConnectionProvider)resourceDomain3).getMetadataSchemaName();
        }
        return null;
    }

    public String getBaseTableName() {
        if (isResDomain3 && resourceDomain3 instanceof MetadataConnectionProvider) {
            return ((MetadataConnectionProvider)resourceDomain3).getBaseTableName();
        }
        return null;
    }

    public String[] getPrimaryKeyColumnNames() {
        if (isResDomain3 && resourceDomain3 instanceof MetadataConnectionProvider) {
            return ((MetadataConnectionProvider)resourceDomain3).getPrimaryKeyColumnNames();
        }
        return null;
    }

    public ISelectQueryCallback getMetadataCallback() {
        if (isResDomain3 && resourceDomain3 instanceof MetadataConnectionProvider) {
            return ((MetadataConnectionProvider)resourceDomain3).getMetadataCallback();
        }
        return null;
    }

}
