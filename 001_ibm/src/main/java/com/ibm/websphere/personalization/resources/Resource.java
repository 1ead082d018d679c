package com.ibm.websphere.personalization.resources;

/**
 * A resource of a resource collection (a user profile, a content item, ...). Resources are
 * JavaBeans: their properties are read and written through getters and setters.
 */
public interface Resource extends java.io.Serializable {

	public String getId();
}
