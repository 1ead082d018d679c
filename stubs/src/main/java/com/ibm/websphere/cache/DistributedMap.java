/*
 * Stand-in for the application server's dynamic cache map com.ibm.websphere.cache.DistributedMap.
 * A map in this process that holds what is put, null values included; an entry put with a time to
 * live (seconds, > 0) is gone once that time has passed. Priority, sharing policy and dependency
 * ids have no effect here.
 */
package com.ibm.websphere.cache;

import java.util.HashMap;
import java.util.Map;

public class DistributedMap extends HashMap {

    public static final int NOT_SHARED = 1;
    private final Map expiry = new HashMap();

    public synchronized Object put(Object key, Object value, int priority, int timeToLive, int sharingPolicy, Object[] dependencyIds) {
        if (timeToLive > 0) {
            expiry.put(key, Long.valueOf(System.currentTimeMillis() + timeToLive * 1000L));
        } else {
            expiry.remove(key);
        }
        return super.put(key, value);
    }

    public synchronized Object put(Object key, Object value) {
        expiry.remove(key);
        return super.put(key, value);
    }

    public synchronized Object get(Object key) {
        Long until = (Long) expiry.get(key);
        if (until != null && until.longValue() <= System.currentTimeMillis()) {
            invalidate(key);
        }
        return super.get(key);
    }

    public synchronized void invalidate(Object id) {
        expiry.remove(id);
        super.remove(id);
    }

    public synchronized void clear() {
        expiry.clear();
        super.clear();
    }

    public int getSharingPolicy() {
        return NOT_SHARED;
    }
}
