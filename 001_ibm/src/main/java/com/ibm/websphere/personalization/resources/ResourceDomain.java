package com.ibm.websphere.personalization.resources;

import java.util.Enumeration;

/**
 * Finds the resources of a resource collection. The class of a collection's domain is named in
 * the collection (ResourceCollection); the rules reach it through ResourceDomainWrapper.
 */
public interface ResourceDomain {

	public boolean areDynamicAttributesSupported();

	public Resource findById(String id);

	public Enumeration findResourcesByProperty(String name, String value);

	public Enumeration findResourcesByQueryString(String queryString, String queryLanguage) throws QueryLanguageNotSupportedException;

	public boolean isQueryLanguageSupported(String queryLanguage);
}
