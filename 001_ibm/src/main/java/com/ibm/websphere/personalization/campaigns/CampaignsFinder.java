package com.ibm.websphere.personalization.campaigns;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * Base class for finding active campaigns and rule mappings. It provides
 * the ordering of campaigns by priority, where campaigns of equal priority
 * are ordered randomly, weighted by their split attribute.
 * 
 */

public abstract class CampaignsFinder {
	/**
	 * Random number generator used to decide between campaigns of equal
	 * priority.
	 */
	static Random randomGenerator = new Random();
	private static final Logger log = LogFactory.getLog(CampaignsFinder.class);

	/**
	 * Find the active campaigns for a particular scope identifier, state 
	 * and time.
	 * 
	 * @param scopeId
	 *            The scope of content to provide.
	 * @param date
	 *            The time at which campaigns are to be considered.
	 * @return An array of the campaigns that are currently active.
	 */
	public abstract Campaigns[] findActiveCampaignsByStateAndTime(
			String scopeId, Date date, RequestContext requestContext);
	
	
	/**
	 * Find Rule Mappings (Campaigns) for the scope Id that apply to a spot at a given time.
	 * 
	 * @param scopeId
	 *            The scope of content to get the rule mappings.
	 * @param spotId
	 *            The spotId that this rules mapping is created against.
	 * @param compareTime
	 *            The time used to check against rule mapping's start and stop times.
	 * @param requestContext
	 *            The request context for the current servlet and request.
	 *            
	 * @return
	 * 			A List of RuleMappings.
	 */

	public abstract java.util.List findRuleMappingsBySpotAndTime(String scopeId, String spotId,
			java.util.Date compareTime, RequestContext requestContext);

	/**
	 * Takes a list of Campaigns ordered by priority and randomizes the order
	 * of campaigns with equal priority, weighted by their split. If the list
	 * is not ordered by priority it is sorted in place first.
	 * 
	 * @param campaigns
	 *            The list of campaigns to randomize.
	 * 
	 * @return An array of campaigns that has been sorted and randomized by
	 *         priority
	 */
	public Campaigns[] randomizeEqualCampaigns(java.util.List campaigns) {
		final String methodName = "randomizeEqualCampaigns";
		if(log.isEntryExitEnabled()) log.entering(CampaignsFinder.class
				.getName(), methodName, campaigns);
		// The output has one slot per input. Campaigns skipped after an exception leave null slots
		// at the end.
		Campaigns randomOutputCampaigns[] = new Campaigns[campaigns.size()];
		ArrayList splits = new ArrayList();
		Campaigns campaign = null;
		ArrayList samePriorityCampaigns = new ArrayList();
		int outputIndex = 0;
		int inputIndex = 0;
		while (inputIndex < campaigns.size()) {
			int splitTotal = 0;
			int index = 0;
			// -1 means no group has started yet; the first campaign read sets the group priority.
			int priority = -1;
			splits.clear();
			while (true) {
				// collect the next group of campaigns with equal priority
				if (inputIndex < campaigns.size()) {
					campaign = (Campaigns)campaigns.get(inputIndex);
					try {
						if (priority == -1)
						{
						    priority = campaign.getPriority();
						} 
						if (priority == campaign.getPriority()) {
							// Only the removals below empty this list, so it is empty at the start
							// of every group.
							samePriorityCampaigns.add(index, campaign);
							int split = campaign.getCampaignSplit();
							splits.add(index, new Integer(split));
							inputIndex++;
							index++;
							splitTotal += split;
							continue;
						}
						// A lower priority after a higher one means the input is unsorted. The
						// list is sorted in place and the whole method restarts on it.
						// CampaignsHome puts its default at index 0 with priority
						// Integer.MAX_VALUE, so its output takes this path whenever it holds a
						// campaign with a lower priority.
						if (priority > campaign.getPriority()) {
							// the list is not ordered by priority
							return randomizeEqualCampaigns(sortCampaigns(campaigns));
						}
					} catch (Exception e) {
						inputIndex++;
						continue;
					}
				}
				try {
					// pick the campaigns of the group one by one, weighted by split
					while (samePriorityCampaigns.size() > 1) {
						index = 0;
						// With all remaining splits at 0, index stays 0 and the group keeps its
						// input order.
						if (splitTotal != 0)
						{
							// Example: splits 30 and 15 give a total of 45 and a draw of 0..44.
							// Draws 0..29 pick the first campaign and 30..44 the second.
							int randomNum = getRandomNumber(splitTotal);
							int splitSum = 0;
							index = 0;
							while (index < splits.size()) 
							{
								splitSum += ((Integer)splits.get(index)).intValue();
								if (splitSum > randomNum)  {
									break;
								}
								if (index < splits.size()) {
									index++;
								}
							}
						}
						Campaigns winningCampaign = (Campaigns)samePriorityCampaigns.remove(index);
						splits.remove(index);
						randomOutputCampaigns[outputIndex] = winningCampaign;
						// The winner's split leaves the total, so later draws cover only the
						// remaining campaigns.
						splitTotal -= winningCampaign.getCampaignSplit();
						outputIndex++;
					}
					// The last member of the group needs no draw.
					randomOutputCampaigns[outputIndex] = (Campaigns)samePriorityCampaigns.remove(0);
					outputIndex++;
					break;
				} catch (Exception e) {
					// The group's remaining campaigns are not copied; their slots stay null.
					outputIndex += samePriorityCampaigns.size();
					break;
				}
			}
		}
		if(log.isEntryExitEnabled()) log.exiting(CampaignsFinder.class.getName(), methodName,
		        randomOutputCampaigns);
		return randomOutputCampaigns;
	}

	/**
	 * Creates a random number from 0 (inclusive) up to max (exclusive).
	 * 
	 * @param max
	 *            The maximum value that the output is to be limited to.
	 * @return
	 */
	private static int getRandomNumber(int max) {
		// nextDouble is in [0, 1), so the result runs from 0 to max - 1; for max 45 it is at most
		// 44.
		return (new Double(randomGenerator.nextDouble()* max)).intValue();
	}

	/**
	 * This method sorts the Campaigns in the list in place by ascending
	 * priority value.
	 * 
	 * @param inputCampaigns The list of Campaigns to sort.
	 */
	private java.util.List sortCampaigns(java.util.List inputCampaigns) {
	    final String methodName = "sortCampaigns";
		if(log.isEntryExitEnabled()) log.entering(CampaignsFinder.class.getName(), methodName,
		        inputCampaigns);
		// This bubble sort is stable, so equal priorities keep their order. It calls set, so the
		// list must support it; an Arrays.asList view does and writes through to its array.
		for (int i = 0; i < inputCampaigns.size() - 1; i++) {
			for (int j = 0; j < inputCampaigns.size() - 1 - i; j++) {
				Campaigns currentCampaign = (Campaigns) inputCampaigns.get(j);
				Campaigns nextCampaign = (Campaigns) inputCampaigns
						.get(j + 1);
				if (currentCampaign.getPriority() > nextCampaign.getPriority()) {
					inputCampaigns.set(j, nextCampaign);
					inputCampaigns.set(j + 1, currentCampaign);
				}
			}
		}
		
		if(log.isEntryExitEnabled()) log.exiting(CampaignsFinder.class.getName(), methodName,
		        inputCampaigns);
		return inputCampaigns;
	}
}
