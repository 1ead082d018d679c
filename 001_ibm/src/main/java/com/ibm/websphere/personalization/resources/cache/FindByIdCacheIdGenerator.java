/*
 * Builds the cache id for one resource by joining a fixed prefix, the collection name, a literal
 * segment and the resource id with slashes, tracing entry and exit when enabled.
 */
package com.ibm.websphere.personalization.resources.cache;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

public class FindByIdCacheIdGenerator {
   
  private static final Logger log = LogFactory.getLog(FindByIdCacheIdGenerator.class);

  /**
   * Private so the class is used only through its static method.
   */
  private FindByIdCacheIdGenerator() {
    
  }

  /**
   * For example, ("ibmpznnt:rule", "42") yields "ibmpzn/ibmpznnt:rule/r/42"; a null argument is
   * appended as the text "null".
   */
  public static String getId(String resourceCollectionName, String resourceId) {
    final String methodName = "getId";
    if (log.isEntryExitEnabled())
      log.entering(FindByIdCacheIdGenerator.class.getName(), methodName, new Object[] {resourceCollectionName, resourceId});
    String id = null;

    // Builds "ibmpzn/<collection>/r/<resourceId>"
    StringBuffer idBuffer = new StringBuffer();
    idBuffer.append("ibmpzn");
    idBuffer.append('/');
    idBuffer.append(resourceCollectionName);
    idBuffer.append('/');
    idBuffer.append('r');
    idBuffer.append('/');
    idBuffer.append(resourceId);
    
    id = idBuffer.toString();
    
    if (log.isEntryExitEnabled())
      log.exiting(FindByIdCacheIdGenerator.class.getName(), methodName, id);
    return id;
  }
}
