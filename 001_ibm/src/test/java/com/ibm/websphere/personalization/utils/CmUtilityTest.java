/*
 * Reads the seeded content repository through SysCmUtility and the static property helpers of
 * CmUtility. It checks a node path, long, date and string property values, null for an absent
 * property and an exception for an absent node. A request that names an unknown repository gets a
 * null workspace rather than an exception.
 */
package com.ibm.websphere.personalization.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.websphere.personalization.PznRequestObjectImplementor;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.context.PersonalizationContext;

import java.time.Instant;

import javax.jcr.Node;
import javax.jcr.PathNotFoundException;

import org.junit.jupiter.api.Test;

class CmUtilityTest {

	@Test
	void readsNodesAndPropertiesOfTheSeededRepository() throws Exception {
		RequestContext ctx = PersonalizationContext.getRequestContext(new PznRequestObjectImplementor());
		// The relative path resolves to the absolute node path /campaigns/Spring.
		Node campaign = SysCmUtility.getInstance().getNode("campaigns/Spring", ctx);
		assertEquals("/campaigns/Spring", campaign.getPath());
		assertEquals(Long.valueOf(1), CmUtility.getLongPropertyValue(campaign, "ibmpzn:priority"));
		assertEquals(Instant.parse("2000-01-01T00:00:00Z"), CmUtility.getDatePropertyValue(campaign, "ibmpzn:start").toInstant());
		assertEquals("Spring news for every user", CmUtility.getStringPropertyValue(campaign, "ibmcm:description"));
		// An absent property gives null, while an absent node, below, throws
		// PathNotFoundException.
		assertNull(CmUtility.getStringPropertyValue(campaign, "ibmpzn:none"));
		assertThrows(PathNotFoundException.class, () -> SysCmUtility.getInstance().getNode("campaigns/None", ctx));
	}

	@Test
	void anUnknownRepositoryGivesNoWorkspace() {
		PznRequestObjectImplementor roi = new PznRequestObjectImplementor();
		// The repository name is taken from this request attribute, so an unknown name reaches
		// getWorkspace.
		roi.setRequestAttribute(CmUtility.CONTEXT_REPOSITORY_NAME_KEY, "noSuchRepository");
		assertNull(CmUtility.getInstance().getWorkspace(PersonalizationContext.getRequestContext(roi)));
	}
}
