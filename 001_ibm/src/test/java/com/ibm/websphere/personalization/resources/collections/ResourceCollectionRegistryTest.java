/*
 * Checks that the registry turns the repository node collections/Users into a ResourceCollection
 * carrying its full path, its resource class and its table property. It also checks that a node
 * which is not a collection gives null, and that the list of all collections is not empty.
 */
package com.ibm.websphere.personalization.resources.collections;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.websphere.personalization.PznRequestObjectImplementor;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.context.PersonalizationContext;

import org.junit.jupiter.api.Test;

class ResourceCollectionRegistryTest {

	@Test
	void aCollectionNodeBecomesAResourceCollection() {
		RequestContext ctx = PersonalizationContext.getRequestContext(new PznRequestObjectImplementor());
		ResourceCollection users = ResourceCollectionRegistry.getResourceCollection("collections/Users", ctx);
		assertEquals("/collections/Users", users.getCollectionName());
		assertEquals("com.ibm.websphere.personalization.example.User", users.getResourceClass());
		assertEquals("USERS", users.getProperties().getProperty("table"));
		assertNull(users.getIdTranslator());
		// The campaign node exists but is not a collection, so the lookup yields null instead of
		// throwing.
		assertNull(ResourceCollectionRegistry.getResourceCollection("campaigns/Spring", ctx));
		assertTrue(ResourceCollectionRegistry.getAllCollections().hasMoreElements());
	}
}
