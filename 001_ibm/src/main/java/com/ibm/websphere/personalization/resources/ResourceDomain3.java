/*
 * Domain lookups that receive the whole RequestContext rather than a ResourceContext. The
 * interface does not extend ResourceDomain, and ResourceCollection checks for it first, ahead of
 * ResourceDomain2 and ResourceDomain.
 */
package com.ibm.websphere.personalization.resources;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.query.base.Query;
import com.ibm.websphere.query.base.QueryException;

import java.util.Enumeration;

/**
 * A resource domain that takes the whole request context.
 */
public interface ResourceDomain3 {

	public Resource findById(String id, RequestContext context);

	public Enumeration findResourcesByProperty(String name, String value, RequestContext context);

	public Enumeration findResourcesByQuery(Query query, RequestContext context) throws QueryException;
}
