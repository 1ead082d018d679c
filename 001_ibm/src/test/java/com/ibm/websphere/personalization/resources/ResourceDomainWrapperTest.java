/*
 * Checks how a ResourceDomainWrapper obtained from a ResourceCollection forwards calls to the
 * domain class that the collection names. CountingDomain adds to one static counter for each
 * findById and findResourcesByQuery that reaches it, so a test can tell answers served by the
 * wrapper from calls passed through. The counter is shared by every instance, so it must be zeroed
 * before counting. The query-language test builds the wrapper directly around a domain, with null
 * as its second argument.
 */
package com.ibm.websphere.personalization.resources;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.websphere.personalization.PznRequestObjectImplementor;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.context.PersonalizationContext;
import com.ibm.websphere.personalization.example.User;
import com.ibm.websphere.personalization.resources.collections.ResourceCollection;
import com.ibm.websphere.query.base.Query;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class ResourceDomainWrapperTest {

	/** Counts the calls that reach it. */
	public static class CountingDomain implements ResourceDomain2 {
		/**
		 * Static because the collection is given only the class name and creates the domain
		 * itself, so the test can reach the count only through the class.
		 */
		static int calls;
		public Resource findById(String id, ResourceContext c) { calls++; User u = new User(); u.setId(id); return u; }
		public Enumeration findResourcesByProperty(String n, String v, ResourceContext c) { return null; }
		/**
		 * Counts the query and then counts again through findById, so one query adds two to calls.
		 */
		public Enumeration findResourcesByQuery(Query q, ResourceContext c) { calls++; return new Vector(java.util.List.of(findById("q", c))).elements(); }
		public boolean areDynamicAttributesSupported() { return false; }
		public Resource findById(String id) { return null; }
		public Enumeration findResourcesByProperty(String n, String v) { return null; }
		public Enumeration findResourcesByQueryString(String q, String l) { return null; }
		public boolean isQueryLanguageSupported(String l) { return "SQL".equals(l); }
	}

	/**
	 * Builds a collection whose resource class is User and whose domain class is CountingDomain,
	 * then asks it for the wrapper bound to the given context; each test passes its own collection
	 * name.
	 */
	private static ResourceDomainWrapper wrapper(String collection, RequestContext ctx) {
		return new ResourceCollection(collection, "", User.class.getName(), "", CountingDomain.class.getName(), "", "", new Properties())
				.getResourceDomain(ctx);
	}

	@Test
	void findByIdIsServedFromTheCacheTheSecondTime() {
		RequestContext ctx = PersonalizationContext.getRequestContext(new PznRequestObjectImplementor());
		ResourceDomainWrapper rd = wrapper("test/cachedUsers", ctx);
		// Zeroed after the wrapper is built, so only the two lookups below are counted; a count of
		// one means the second lookup never reached the domain.
		CountingDomain.calls = 0;
		assertEquals("u1", rd.findById("u1", ctx).getId());
		assertEquals("u1", rd.findById("u1", ctx).getId());
		assertEquals(1, CountingDomain.calls);
	}

	@Test
	void theWrappedDomainSaysWhichQueryLanguagesItTakes() {
		ResourceDomainWrapper rd = new ResourceDomainWrapper(new CountingDomain(), null);
		assertTrue(rd.isQueryLanguageSupported("SQL"));
		assertFalse(rd.isQueryLanguageSupported("XPath"));
	}

	@Test
	void queryOfAResourceDomain2IsAnsweredWhileCaching() throws Exception {
		RequestContext ctx = PersonalizationContext.getRequestContext(new PznRequestObjectImplementor());
		Enumeration found = wrapper("test/queriedUsers", ctx).findResourcesByQuery(new Query("USERS"), ctx);
		assertEquals("q", ((Resource) found.nextElement()).getId());
	}
}
