package com.ibm.websphere.personalization.resources;

import com.ibm.websphere.query.base.Query;
import com.ibm.websphere.query.base.QueryException;

import java.util.Enumeration;

/**
 * A resource domain that takes the session's ResourceContext and answers Query objects.
 */
public interface ResourceDomain2 extends ResourceDomain {

	public Resource findById(String id, ResourceContext resContext);

	public Enumeration findResourcesByProperty(String name, String value, ResourceContext resContext);

	public Enumeration findResourcesByQuery(Query query, ResourceContext resContext) throws QueryException;
}
