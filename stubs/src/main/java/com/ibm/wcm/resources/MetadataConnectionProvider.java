/*
 * Stand-in for the content manager's com.ibm.wcm.resources.MetadataConnectionProvider (another
 * product's interface): a resource domain that also gives access to its metadata tables.
 */
package com.ibm.wcm.resources;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.query.base.ISelectQueryCallback;

public interface MetadataConnectionProvider {

    Object getMetadataConnection(RequestContext context);

    boolean closeMetadataConnection(Object connection, RequestContext context);

    boolean supportsMetadata();

    String getMetadataSchemaName();

    String getBaseTableName();

    String[] getPrimaryKeyColumnNames();

    ISelectQueryCallback getMetadataCallback();
}
