package com.ibm.wcp.runtime.feedback.sa.util;

import com.ibm.wcp.runtime.feedback.sa.webmart.DBToken;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * The tokens already located, one cache per token type, shared by all threads.
 * A token is found by an equal token (same type, same value). The cache holds
 * at most MAX_SIZE tokens: put throws IndexOutOfBoundsException when it is
 * full, and the caller empties it with cleanCache and puts again.
 */
public class TokenCache
{
    public static final int MAX_SIZE = 5000;

    private static Hashtable caches = new Hashtable();

    private HashMap tokens = new HashMap();

    private TokenCache()
    {
    }

    /**
     * @return the cache of one token type
     */
    public static synchronized TokenCache getInstance(int tokenType)
    {
        Integer key = new Integer(tokenType);
        TokenCache cache = (TokenCache) caches.get(key);
        if (cache == null)
        {
            cache = new TokenCache();
            caches.put(key, cache);
        }
        return cache;
    }

    /**
     * @return the cached token equal to aToken, or null
     */
    public synchronized DBToken get(DBToken aToken)
    {
        return (DBToken) tokens.get(aToken);
    }

    public synchronized void put(DBToken aToken)
    {
        if (tokens.size() >= MAX_SIZE && !tokens.containsKey(aToken))
            throw new IndexOutOfBoundsException("TokenCache full: " + MAX_SIZE);
        tokens.put(aToken, aToken);
    }

    public synchronized void cleanCache()
    {
        tokens.clear();
    }
}
