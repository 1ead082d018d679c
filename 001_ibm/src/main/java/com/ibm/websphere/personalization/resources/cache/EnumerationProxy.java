package com.ibm.websphere.personalization.resources.cache;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Wraps a single-pass Enumeration and records each element as it is read. Once the source is
 * drained, the recorded list can be cached and replayed.
 */
public class EnumerationProxy implements Enumeration, Serializable
{

  private static final Logger log = LogFactory.getLog(EnumerationProxy.class);
  /**
   * Transient, so a serialized proxy carries only the recorded list.
   */
  private transient Enumeration enum_;
  private boolean consumed = false;
  private List list = null;
  private String resourceCollectionName = null;
  private String cacheKey = null;
  private int index = 0;

  /*
  First call to hasMoreElements or nextElement
    if consumed is false
      if calling hasMoreElements then return enum.hasMoreElements
      else if calling nextElement
        We retrieve object and add it to the list.
        index should always be at the end of the list.
        Since an item is added to the list adjust index.
        If there are no more elements call setConsumed
        to set consumed to true and cache the list.
  If consumed is true then
    if calling hasMoreElements then return if index < list.size
    if calling nextElement then return the next item from the list.
  */

  public EnumerationProxy(Enumeration enum_, String resourceCollectionName, String cacheKey)
  {
    this.enum_ = enum_;
    this.list = new ArrayList();
    this.resourceCollectionName = resourceCollectionName;
    this.cacheKey = cacheKey;
  }

  /**
   * Shares the given list instead of copying it. This is safe because a consumed proxy only reads
   * the list.
   */
  protected EnumerationProxy(List list, String resourceCollectionName, String cacheKey) {
    this.list = list;
    this.consumed = true;
    this.resourceCollectionName = resourceCollectionName;
    this.cacheKey = cacheKey;
  }

  public synchronized boolean hasMoreElements(){
    if (!this.consumed)
      return enum_.hasMoreElements();
    else
      return this.index < list.size();
  }

  public synchronized Object nextElement() {
    Object obj = null;
    if (this.hasMoreElements()) {
      if (!this.consumed) {
        obj = enum_.nextElement();
        list.add(obj);
        this.index++;

        // After the last element this instance caches itself; its index then equals list.size(),
        // so it reports no more elements.
        if (!this.hasMoreElements()) {
          this.setConsumed();
        }

      } else {
        obj = list.get(this.index);
        this.index++;
      }
      return obj;
    } else {
      throw new NoSuchElementException("No more elements present");
    }
  }

  public EnumerationProxy copy() {
    if (!this.consumed)
      this.consume();

    // The copy shares the full list and starts reading from index 0.
    return new EnumerationProxy(this.list, this.resourceCollectionName, this.cacheKey);


  }

  public int size() {
    if (!this.consumed)
      this.consume();
    return list.size();
  }

  public int getIndex() {
    return index;
  }

  public synchronized void consume() {
    final String methodName = "consume";

    if(log.isEntryExitEnabled()) log.entering(EnumerationProxy.class.getName(), methodName);

    // Does not move index, so a partly read proxy resumes where it stopped. For example, after 2
    // of 5 reads, this adds the other 3 and the next element is list.get(2).
    if (!this.consumed) {
      while (this.hasMoreElements()) {
        Object obj = enum_.nextElement();
        list.add(obj);
      }
      this.setConsumed();
    }

    if(log.isEntryExitEnabled()) log.exiting(EnumerationProxy.class.getName(), methodName);

  }

  protected void setConsumed() {
    final String methodName = "setConsumed";

    if(log.isEntryExitEnabled()) log.entering(EnumerationProxy.class.getName(), methodName);

    this.consumed = true;
    // Dropped before caching so the stored object holds only the list.
    enum_ = null;
    cache();

    if(log.isEntryExitEnabled()) log.exiting(EnumerationProxy.class.getName(), methodName);
  }

  protected void cache() {
    if (resourceCollectionName != null && cacheKey != null) {
      // With maxEnumSize 20, a 20-element result is cached and a 21-element one is not. size()
      // cannot recurse here because consumed is already true.
      if (CacheManager.getMaxResultSizeToCache(resourceCollectionName) >= this.size()) {
        String cacheName = CacheManager.getCacheName(resourceCollectionName, CacheManager.CACHE_BY_QUERY);
        CacheManager.put(cacheName, cacheKey, this);
      } else {
        if (log.isDebugEnabled())
          log.debug("cache", "Enum size exceeds max enum to cache.  Enum will not be cached.",
              new Object[] {resourceCollectionName, Integer.toString(this.size()), Integer.toString(CacheManager.getMaxResultSizeToCache(resourceCollectionName))});
      }
    }
  }

  protected void finalize() throws Throwable {
    // Drains a partly read source so its complete result can still be cached.
    if (!this.consumed){
      this.consume();
    }
    super.finalize();
  }

}
