package com.ibm.websphere.personalization.resources.collections;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.ResourceDomain;
import com.ibm.websphere.personalization.resources.ResourceDomain2;
import com.ibm.websphere.personalization.resources.ResourceDomain3;
import com.ibm.websphere.personalization.resources.ResourceDomainWrapper;
import com.ibm.websphere.personalization.security.AuthIDTranslator;

import java.io.Serializable;
import java.util.Properties;

/**
 * A resource collection as a repository node of type ibmpznnt:resourceCollection describes it:
 * the classes of its resources and of the domain that finds them, and the collection's
 * properties. The domain is made once, with a public (Properties) constructor if it has one,
 * else with its no-argument constructor.
 */
public class ResourceCollection implements Serializable {

	private static final Logger log = LogFactory.getLog(ResourceCollection.class);

	private final String collectionName;
	private final String predefinedType;
	private final String resourceClass;
	private final String managerClass;
	private final String domainClass;
	private final String authoringDomainClass;
	private final String translatorClass;
	private final Properties properties;
	private transient Object domain;

	public ResourceCollection(String collectionName, String predefinedType, String resourceClass, String managerClass,
			String domainClass, String authoringDomainClass, String translatorClass, Properties properties) {
		this.collectionName = collectionName;
		this.predefinedType = predefinedType;
		this.resourceClass = resourceClass;
		this.managerClass = managerClass;
		this.domainClass = domainClass;
		this.authoringDomainClass = authoringDomainClass;
		this.translatorClass = translatorClass;
		this.properties = properties;
	}

	public String getCollectionName() {
		return collectionName;
	}

	public String getResourceClass() {
		return resourceClass;
	}

	public Properties getProperties() {
		return properties;
	}

	/**
	 * @return the collection's domain, wrapped; null if it cannot be made
	 */
	public synchronized ResourceDomainWrapper getResourceDomain(RequestContext context) {
		final String methodName = "getResourceDomain";
		try {
			if (domain == null) {
				Class cls = Class.forName(domainClass.trim());
				try {
					domain = cls.getConstructor(new Class[] { Properties.class }).newInstance(new Object[] { properties });
				} catch (NoSuchMethodException e) {
					domain = cls.getDeclaredConstructor().newInstance();
				}
			}
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				log.debug(methodName, "cannot make domain " + domainClass, e);
			}
			return null;
		}
		if (domain instanceof ResourceDomain3) {
			return new ResourceDomainWrapper((ResourceDomain3) domain, this);
		} else if (domain instanceof ResourceDomain2) {
			return new ResourceDomainWrapper((ResourceDomain2) domain, this);
		} else if (domain instanceof ResourceDomain) {
			return new ResourceDomainWrapper((ResourceDomain) domain, this);
		}
		return null;
	}

	/**
	 * @return a new translator of the collection's class, or null if none is named or it cannot
	 *         be made
	 */
	public AuthIDTranslator getIdTranslator() {
		if (translatorClass == null || translatorClass.trim().length() == 0) {
			return null;
		}
		try {
			return (AuthIDTranslator) Class.forName(translatorClass.trim()).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				log.debug("getIdTranslator", "cannot make translator " + translatorClass, e);
			}
			return null;
		}
	}

	public String toString() {
		return collectionName;
	}
}
