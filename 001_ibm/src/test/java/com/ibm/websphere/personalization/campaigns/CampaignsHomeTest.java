/*
 * Looks up campaigns and a spot's rule mappings by state, scope and time through the static home
 * finders and a CampaignsFinderRuntime. The context is built from an empty request. Start and end
 * of each lookup are the same instant, so only entries active at that moment come back. The
 * default entries appear at every instant checked, next to the campaign of that instant.
 */
package com.ibm.websphere.personalization.campaigns;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.websphere.personalization.PznRequestObjectImplementor;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.campaigns.web.RuleMappings;
import com.ibm.websphere.personalization.campaigns.web.RuleMappingsHome;
import com.ibm.websphere.personalization.context.PersonalizationContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class CampaignsHomeTest {

	private final RequestContext ctx = PersonalizationContext.getRequestContext(new PznRequestObjectImplementor());

	/**
	 * Collects campaign names for state "" at one instant, in the order the finder returns them.
	 */
	private List campaignNames(Date date) {
		List names = new ArrayList();
		Campaigns[] found = CampaignsHome.findCampaignsByStateScopeIdAndTime("", date, date, ctx);
		for (int i = 0; i < found.length; i++) {
			names.add(found[i].getCampaignName());
		}
		return names;
	}

	private List mappingIds(Date date) {
		List ids = new ArrayList();
		RuleMappings[] found = RuleMappingsHome.findRuleMappingsByStateSpotScopeIdAndDate("/spots/home", date, date, ctx);
		for (int i = 0; i < found.length; i++) {
			ids.add(found[i].getRuleMappingId());
		}
		return ids;
	}

	@Test
	void onlyCampaignsActiveAtTheDateAreFound() {
		assertEquals(List.of("DEFAULT RULE MAPPING", "/campaigns/Spring"), campaignNames(new Date()));
		assertEquals(List.of("DEFAULT RULE MAPPING", "/campaigns/Winter1999"), campaignNames(new Date(918000000000L)));
	}

	@Test
	void cachedCampaignsFollowTheDateOfEachLookUp() {
		// One finder is asked with the same state key at two instants. The second result must hold
		// the campaign of its own instant, not the one cached for the first lookup.
		CampaignsFinderRuntime finder = new CampaignsFinderRuntime();
		finder.findActiveCampaignsByStateAndTime("cacheByDate", new Date(918000000000L), ctx);
		Campaigns[] found = finder.findActiveCampaignsByStateAndTime("cacheByDate", new Date(), ctx);
		List names = new ArrayList();
		for (int i = 0; i < found.length; i++) {
			names.add(found[i].getCampaignName());
		}
		assertTrue(names.contains("/campaigns/Spring"));
		assertFalse(names.contains("/campaigns/Winter1999"));
	}

	@Test
	void spotMappingsActiveAtTheDateAndTheSpotsOwnAreFound() {
		// The spot's own default mapping is listed after the campaign mapping active at that
		// instant.
		assertEquals(List.of("/campaigns/Spring/home", "/spots/home/default"), mappingIds(new Date()));
		assertEquals(List.of("/campaigns/Winter1999/home", "/spots/home/default"), mappingIds(new Date(918000000000L)));
	}
}
