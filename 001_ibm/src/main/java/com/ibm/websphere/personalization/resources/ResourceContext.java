package com.ibm.websphere.personalization.resources;

/**
 * State a resource domain keeps for a user's session (session attribute
 * "pzn.resource.context"). A cloned request context gets its own copy.
 */
public interface ResourceContext extends java.io.Serializable, Cloneable {

	public Object clone();
}
