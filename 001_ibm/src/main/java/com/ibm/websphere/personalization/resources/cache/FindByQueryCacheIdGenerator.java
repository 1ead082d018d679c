package com.ibm.websphere.personalization.resources.cache;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.query.base.Query;

public class FindByQueryCacheIdGenerator {

  private static final Logger log = LogFactory.getLog(FindByQueryCacheIdGenerator.class);

  private FindByQueryCacheIdGenerator() {

  }

  /**
   * Builds "ibmpzn/<collection>/q/<query>/<key>", where the key is the custom cache key of the
   * request (request or session attribute ibm.wcp.cache.user.key), else the request's user, so
   * that results of one user are not served to another.
   */
  public static String getId(String resourceCollectionName, Query query, RequestContext rctx) {
    final String methodName = "getId";
    if (log.isEntryExitEnabled())
      log.entering(FindByQueryCacheIdGenerator.class.getName(), methodName, new Object[] {resourceCollectionName, query, rctx});

    String key = null;
    if (rctx != null) {
      key = CacheManager.getCustomCacheKey(rctx);
      if (key == null) {
        key = rctx.getRequestUsername();
      }
    }
    StringBuffer idBuffer = new StringBuffer();
    idBuffer.append("ibmpzn");
    idBuffer.append('/');
    idBuffer.append(resourceCollectionName);
    idBuffer.append('/');
    idBuffer.append('q');
    idBuffer.append('/');
    idBuffer.append(query);
    idBuffer.append('/');
    idBuffer.append(key);
    String id = idBuffer.toString();

    if (log.isEntryExitEnabled())
      log.exiting(FindByQueryCacheIdGenerator.class.getName(), methodName, id);
    return id;
  }
}
