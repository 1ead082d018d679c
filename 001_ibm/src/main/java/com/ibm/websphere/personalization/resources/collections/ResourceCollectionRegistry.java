/*
 * Builds ResourceCollection objects from content-repository nodes of the resource-collection node
 * type, and caches them when caching is on for that type. getResourceCollection first runs
 * findAll, which queries every collection node, converts each one through createResourceCollection
 * and caches it. It then looks the requested name up in the cache and falls back to find, which
 * loads one node by name. getAllCollections wraps findAll's array in an Enumeration. Repository
 * and other errors are printed rather than thrown, so callers receive null instead.
 */
package com.ibm.websphere.personalization.resources.collections;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.cache.CacheManager;
import com.ibm.websphere.personalization.resources.cache.FindByIdCacheIdGenerator;
import com.ibm.websphere.personalization.utils.CmUtility;
import com.ibm.websphere.personalization.utils.SysCmUtility;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.jcr.Node;
import javax.jcr.PathNotFoundException;
import javax.jcr.RepositoryException;
import javax.jcr.query.QueryResult;
import javax.jcr.query.QueryResultIterator;

/**
 * Static class used to instantiate Resource Collection objects
 * 
 */
public class ResourceCollectionRegistry
{
    private static final String copyright =
        "Licensed Materials - Property of IBM\n\n" +
        "5724-B88\n\n" +
        "\u00a9 Copyright IBM Corp.  2001, 2002";

    private static final Logger log = LogFactory.getLog(ResourceCollectionRegistry.class);
    
    /**
     * Node type used both to select collection nodes in the findAll query and to check a single
     * node in find; it is also part of the cache id built for lookups by name.
     */
    private static final String COLLECTION_NODE_TYPE = "ibmpznnt:resourceCollection";

    /**
     * Read once when the class is initialized, so a later change to the cache setting for this
     * node type is not seen by this class.
     */
    private static final boolean CACHE_ENABLED = CacheManager.isCacheEnabled(COLLECTION_NODE_TYPE);

    private static final boolean inited = false;


    /**
     * Method getResourceCollection.
     * Retrieves a resource collection either from cache or by calling the find method
     * @param name the name of the colleciton to retrieve
     * @return ResourceCollection
     */
    public static ResourceCollection getResourceCollection(String name, RequestContext theReq)
    {
        // Stays null when caching is off, so the check below goes straight to find.
        ResourceCollection result = null;

        /* Load the resource collections */
        findAll(theReq);
        
        // findAll has already put every collection in the cache, so a hit here avoids a second
        // repository read; the lookup id combines the node type with the requested name.
        if (CACHE_ENABLED == true)
        {
            result = (ResourceCollection)CacheManager.get(CacheManager.RESOURCE_COLLECTION_CACHE_NAME, FindByIdCacheIdGenerator.getId(COLLECTION_NODE_TYPE,name));  
            
            if (log.isDebugEnabled() == true)
            {
                if (result == null)
                    log.debug("getResourceCollection", "resource collection cache miss");
                else
                    log.debug("getResourceCollection", "resource collection cache hit");
            }

            
        }

        // Reached on a cache miss or when caching is off; find returns null if the node is absent,
        // is of another type, or could not be read.
        if (result == null)
            result = find(name, theReq);

        return result;

    }

    public static Enumeration getAllCollections()
    {
        // findAll runs with a null request context and, when caching is on, re-caches every
        // collection as a side effect.
        ResourceCollection[] colls = findAll(null);
        // findAll returns null when the query yields no iterator or fails before the array is
        // created; an empty Enumeration is returned in that case instead of null.
        if (colls == null)
        {
            return new Vector().elements();
        }
        return new Vector(Arrays.asList(colls)).elements();
    }
    
    /**
     * Method find.
     * Retrieves a Resource Collection from the content store.
     * Puts the ResourceCollection in the Resource Cache
     * @param name the name of the collection to utilize
     * @return ResourceCollection representing the collection found
     */
    protected static ResourceCollection find(String name, RequestContext theReq)
    {
        String methodName = "find";

        if (log.isEntryExitEnabled() == true)
        {
            log.entering(ResourceCollectionRegistry.class.getName(), "find");
        }

        ResourceCollection result = null;

        try
        {
            // The workspace is fetched for this request before the node is looked up by name.
            CmUtility cmUtility = SysCmUtility.getInstance();
            cmUtility.getWorkspace(theReq);
            Node n = cmUtility.getNode(name, theReq);

            // The type check keeps a node of another kind at the same name from being turned into
            // a collection.
            if (n != null && n.isNodeType(COLLECTION_NODE_TYPE))
            {
                result = createResourceCollection(n);

                // Only a successfully built collection is cached, under the same type-plus-name id
                // that getResourceCollection looks up.
                if (CACHE_ENABLED == true)
                {
                    CacheManager.put(CacheManager.RESOURCE_COLLECTION_CACHE_NAME, 
                                        FindByIdCacheIdGenerator.getId(COLLECTION_NODE_TYPE,name), result);
                }
                    

                
            }

            else
            {
            	if (log.isDebugEnabled() == true)
                    	log.debug("find", "the node was not found or was of the wrong type", n);  
            }
                
        }

        catch (RepositoryException re)
        {
            // Errors are printed and swallowed, so the method returns null and the caller cannot
            // tell a failure from a missing node.
            re.printStackTrace();
        }
        
        catch (Exception e)
        {
            e.printStackTrace();
        }




        if (log.isEntryExitEnabled() == true)
        {
            log.exiting(ResourceCollectionRegistry.class.getName(), "find", result);
        }


        return result;
    }

    /**
     * Method findAll. 
     * Finds all Resource Collections in the content store
     * Puts the collections in the Resource Cache
     * @return ResourceCollection[]
     */
    protected static ResourceCollection[] findAll(RequestContext theReq)
    {
        String methodName = "findAll";

        if (log.isEntryExitEnabled())
        {
            log.entering(ResourceCollectionRegistry.class.getName(), "findAll");
        }  

        ResourceCollection[] result = null;
        QueryResult qr = null;

        try
        {
            CmUtility cmUtility = SysCmUtility.getInstance();

            cmUtility.getWorkspace(theReq);

            QueryResultIterator qri = cmUtility.getNodesByType(COLLECTION_NODE_TYPE, theReq);

            if (qri != null)
            {

                // The iterator's reported size fixes both the array length and the loop count; for
                // example, a size of 3 gives three nextQueryResult calls filling slots 0 to 2.
                int size = (int)qri.getSize();
                result = new ResourceCollection[size];

                if (log.isDebugEnabled() == true)
                {
                    log.debug("findAll", "found collections", Integer.toString(size));
                }

                for (int i=0; i<size; i++)
                {
                    qr = qri.nextQueryResult();

                    javax.jcr.Node nextNode = qr.getNode();

                    // If this throws, the catch below ends the loop and the array is returned with
                    // the remaining slots still null.
                    result[i] = createResourceCollection(nextNode);

                    if (CACHE_ENABLED == true)
                    {
                        // Here the cache key is the value of getCollectionName, not the
                        // FindByIdCacheIdGenerator id used by find and getResourceCollection.
                        CacheManager.put(CacheManager.RESOURCE_COLLECTION_CACHE_NAME, 
                                        result[i].getCollectionName(), result[i]);
                    }
                }
            }

            else
            {
                // A null iterator leaves result null, which getAllCollections turns into an empty
                // Enumeration.
                log.debug("findAll", "error querying for Resource Collections");
            }
        }



        catch (RepositoryException re)
        {
            re.printStackTrace();
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (log.isEntryExitEnabled())
        {
            log.exiting(ResourceCollectionRegistry.class.getName(), "findAll", result);
        }

        return result;
    }

    /**
     * Method createResourceCollection.
     * Takes a JCR Node and returns a ResourceCollection 
     * @param resourceNode the Resource Collection node in content to utilize
     * @return ResourceCollection
     * @throws PathNotFoundException
     * @throws RepositoryException
     * @throws IOException
     */
    protected static ResourceCollection createResourceCollection(Node resourceNode)
        throws PathNotFoundException, RepositoryException, IOException
    {
        // Each property is required: a missing one makes getProperty throw PathNotFoundException,
        // which find and findAll catch and print.
        String domainClass = resourceNode.getProperty("ibmpzn:domainClass").getString();
        String managerClass = resourceNode.getProperty("ibmpzn:managerClass").getString();
        String resourceClass = resourceNode.getProperty("ibmpzn:resourceClass").getString();
        String predefinedType = resourceNode.getProperty("ibmpzn:predefinedType").getString();
        String authoringDomainClass = resourceNode.getProperty("ibmpzn:authoringDomainClass").getString();
        String translatorClass = resourceNode.getProperty("ibmpzn:translatorClass").getString();
          
        // The collection settings are stored as a binary stream in Java properties format and are
        // parsed into props below.
        InputStream pis =
            resourceNode.getProperty("ibmpzn:collectionProperties").getStream();

        Properties props = new Properties();

        if (pis != null)
        {
            try
            {
                props.load(pis);
            }
            finally
            {
                // Closed in finally so the stream is released even when load fails on malformed
                // input.
                pis.close();
            }
        }

        // The node's repository path, not a separate name property, becomes the first constructor
        // argument; the arguments are passed in a different order from the one in which the
        // properties were read.
        return new ResourceCollection(resourceNode.getPath(), predefinedType, resourceClass, managerClass, domainClass, authoringDomainClass, translatorClass, props);

    }


}
