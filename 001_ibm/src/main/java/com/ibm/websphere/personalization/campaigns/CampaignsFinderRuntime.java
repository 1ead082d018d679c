package com.ibm.websphere.personalization.campaigns;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.campaigns.web.RuleMappings;
import com.ibm.websphere.personalization.campaigns.web.RuleMappingsHome;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.cache.CacheManager;
import com.ibm.websphere.personalization.resources.cache.FindByIdCacheIdGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Runtime campaigns finder which reads campaigns and rule mappings through
 * the cache when it is enabled.
 * 
 *
 */
public class CampaignsFinderRuntime extends CampaignsFinder {

	private static final Logger log = LogFactory.getLog(CampaignsFinderRuntime.class);
	
	/**
	 * Read once when the class initialises; later changes to cache enablement are not seen.
	 */
	protected static final boolean CAMPAIGNS_CACHE_ENABLED = CacheManager.isCacheEnabled("ibmpznnt:campaign");
	protected static final boolean RULE_MAPPING_CACHE_ENABLED = CacheManager.isCacheEnabled("ibmpznnt:ruleMappings");
	
	/**
	 * Query bounds that let campaigns and mappings of every date through, so that the cache holds
	 * them all and each call filters them by its own date. The last date is 9999-12-31T23:59:59.999Z.
	 */
	private static final Date FIRST_DATE = new Date(0);
	private static final Date LAST_DATE = new Date(253402300799999L);
	
	public CampaignsFinderRuntime() {
		super();
	}

	/**
	 * @see com.ibm.websphere.personalization.campaigns.CampaignsFinder#findActiveCampaignsByStateAndTime(java.lang.String, java.util.Date, RequestContext)
	 */
	public Campaigns[] findActiveCampaignsByStateAndTime(String scopeId,
			Date date, RequestContext requestContext) {
		final String methodName = "findActiveCampaignsByStateAndTime";
		if (log.isEntryExitEnabled()){
		    log.entering(CampaignsFinderRuntime.class.getName(), methodName, new Object[]{scopeId, date, requestContext});
		}
		Campaigns[] outputCampaigns = null;
		
		/*
		 * Attempt to retrieve the campaigns from the cache and filter them by
		 * date. If the retrieval of the campaigns from the cache fails, get the
		 * campaigns from the repository.
		 */
		if (CAMPAIGNS_CACHE_ENABLED) {
			// The key uses only the scope id, not the date. The array cached on a miss holds
			// campaigns of every date, and a hit filters it by the new date.
			outputCampaigns = (Campaigns[]) CacheManager.get(
					CacheManager.CAMPAIGN_CACHE_NAME, FindByIdCacheIdGenerator
							.getId("ibmpznnt:campaign", scopeId));
			
			if (outputCampaigns != null) {
			    if (log.isDebugEnabled()) {
			        log.debug(methodName, "campaigns cache hit");
			    }
				outputCampaigns = filterCampaigns(outputCampaigns, date);			
			} else {
				if (log.isDebugEnabled()) {
					log.debug(methodName, "campaigns cache miss");
				}				
			}
		}
		
		// Reached on a cache miss or when the cache is off.
		if (outputCampaigns == null) {
			// scopeId goes into the first parameter, which CampaignsHome names campaignState. With
			// the cache on, campaigns of every date are read, cached and then filtered by date as
			// on a hit; otherwise date serves as both the start and stop bound. A null result is
			// neither cached nor randomized and is returned as null.
			outputCampaigns = CampaignsHome
					.findCampaignsByStateScopeIdAndTime(
					        scopeId,
							CAMPAIGNS_CACHE_ENABLED ? LAST_DATE : date,
							CAMPAIGNS_CACHE_ENABLED ? FIRST_DATE : date,
							requestContext);		
			
			// Add the retrieved campaigns to the cache
			if (CAMPAIGNS_CACHE_ENABLED && outputCampaigns != null) {
				CacheManager.put(CacheManager.CAMPAIGN_CACHE_NAME,
						FindByIdCacheIdGenerator.getId(
								"ibmpznnt:campaign", scopeId), outputCampaigns);
				outputCampaigns = filterCampaigns(outputCampaigns, date);
			}
		}
		
		/*
		 * Pass the active campaigns on to the randomizer in order to resolve
		 * equal priority conflicts. 
		 */
		if (outputCampaigns != null)
			outputCampaigns = (super.randomizeEqualCampaigns(Arrays.asList(outputCampaigns)));

		if(log.isEntryExitEnabled()) log.exiting(CampaignsFinderRuntime.class.getName(), methodName, outputCampaigns);
		// The randomized result is a new array ordered by priority. When the randomizer sorted,
		// that order was also written back through Arrays.asList into the fetched array.
		return outputCampaigns;
	}

	/**
	 * @see com.ibm.websphere.personalization.campaigns.CampaignsFinder#findRuleMappingsBySpotAndTime(java.lang.String, java.lang.String, java.util.Date, RequestContext)
	 */
	public java.util.List findRuleMappingsBySpotAndTime(String scopeId, String spotName, java.util.Date compareTime,
			RequestContext requestContext) {
		final String methodName = "findRuleMappingsBySpotAndTime";
		if(log.isEntryExitEnabled()) log.entering(
				CampaignsFinderRuntime.class.getName(),
				methodName, new Object[]{scopeId, spotName, compareTime, requestContext});
		RuleMappings[] outputRuleMappings = null;

		/*
		 * Attempt to retrieve the rule mappings from the cache and filter them by
		 * date. If the retrieval of the rule mappings from the cache fails, get the
		 * mappings from the repository.
		 */
		if (RULE_MAPPING_CACHE_ENABLED) {
			// Keyed by spot name only; scopeId plays no part in the lookup or the repository
			// query. The array cached on a miss holds mappings of every date.
			outputRuleMappings = (RuleMappings[]) CacheManager.get(
					CacheManager.RULE_MAPPING_CACHE_NAME, FindByIdCacheIdGenerator
							.getId("ibmpznnt:ruleMappings", spotName));
			
			if (outputRuleMappings != null) {
			    if (log.isDebugEnabled()) {
			        log.debug(methodName, "rule mappings cache hit");
			    }
				outputRuleMappings = filterRuleMappings(outputRuleMappings, compareTime);			
			} else {
				if (log.isDebugEnabled()) {
					log.debug(methodName, "rule mappings cache miss");
				}				
			}
		}
		
		if (outputRuleMappings == null) {
			// With the cache on, mappings of every date are read, cached and then filtered by
			// compareTime as on a hit; otherwise compareTime serves as both the start and stop bound.
			outputRuleMappings = RuleMappingsHome
					.findRuleMappingsByStateSpotScopeIdAndDate(
					        spotName,
							RULE_MAPPING_CACHE_ENABLED ? LAST_DATE : compareTime,
							RULE_MAPPING_CACHE_ENABLED ? FIRST_DATE : compareTime,
							requestContext);		
			
			// Add the retrieved rule mappings to the cache
			if (RULE_MAPPING_CACHE_ENABLED && outputRuleMappings != null) {
				CacheManager.put(CacheManager.RULE_MAPPING_CACHE_NAME,
						FindByIdCacheIdGenerator.getId(
								"ibmpznnt:ruleMappings", spotName), outputRuleMappings);
				outputRuleMappings = filterRuleMappings(outputRuleMappings, compareTime);
			}
		}
		
		if(log.isEntryExitEnabled()) log.exiting(
				CampaignsFinderRuntime.class.getName(),
				methodName, outputRuleMappings);
		// Copied into a new ArrayList so callers can add or remove entries without touching the
		// fetched or cached array.
		return new ArrayList(Arrays.asList(outputRuleMappings));
	}

	/**
	 * Given an array of campaigns and a compare time only returns campaigns
	 * that are active at a given point in time.
	 * 
	 * @param inputCampaigns
	 *            The campaigns to filter.
	 * @param compareTime
	 *            The point in time to ensure that all campaigns are active.
	 * @return
	 */
	public Campaigns[] filterCampaigns(Campaigns[] inputCampaigns,
			Date compareTime) {
		List outputCampaignsList = new ArrayList(inputCampaigns.length);
		for (int i = 0; i < inputCampaigns.length; i++) {
			// Both bounds are exclusive, so a campaign starting or stopping exactly at compareTime
			// is dropped. The default campaign spans new Date(0) to Long.MAX_VALUE, so it passes
			// for any ordinary time.
			if (compareTime.before(inputCampaigns[i].getCampaignStop()) && compareTime.after(inputCampaigns[i].getCampaignStart())) {
				outputCampaignsList.add(inputCampaigns[i]);
			}
		}
		return (Campaigns[]) outputCampaignsList.toArray(new Campaigns[outputCampaignsList.size()]);
	}
	
	/**
	 * Filters the rule mappings by the compare date. Default rule mappings 
	 * are always added to list.
	 * 
	 * @param inputRuleMappings The rule mappings to filter.
	 * @param compareTime The point in time when the rule mappings should be valid.
	 * 
	 * @return
	 * 		An array of filtered rule mappings.
	 */
	public RuleMappings[] filterRuleMappings(RuleMappings[] inputRuleMappings, Date compareTime) {
		List outputRuleMappingsList = new ArrayList(inputRuleMappings.length);
		for (int i = 0; i < inputRuleMappings.length; i++) {
			// Default mappings are kept whatever their dates.
			if (inputRuleMappings[i].isDefault() || (compareTime.before(inputRuleMappings[i].getMappingStop()) && compareTime.after(inputRuleMappings[i].getMappingStart()))) {
				outputRuleMappingsList.add(inputRuleMappings[i]);
			}
		}		
		return (RuleMappings[]) outputRuleMappingsList.toArray(new RuleMappings[outputRuleMappingsList.size()]);
	}
}
