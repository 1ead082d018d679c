package com.ibm.websphere.personalization.campaigns;

import java.io.Serializable;
import java.util.Date;

/**
 * This interface describes a campaign with its priority, split and
 * active time range.
 *
 */

public interface Campaigns extends Serializable{

	/**
	 * The name of the campaign.
	 * @return String value, campaign name.
	 */
	public String getCampaignName();

	/**
	 * The priority associated with the campaign.
	 * @return int value, campaign priority.
	 */
	public int getPriority();


	/**
	 * How to determine which percentage of the time this rule is applied.
	 * Interpreted in conjunction with the campaignSplit value of all rules
	 * with same priority in the same context.
	 * For example, a rule with all other campaign attributes being equal with
	 * 30 has twice the chance to get run as a rule with split of 15.
	 * @return the campaignSplit
	 */
	public int getCampaignSplit();

	/**
	 * The start time of this campaign.
	 * @return The start time of the campaign.
	 */
	public Date getCampaignStart();

	/**
	 * The stop time of this campaign.
	 * @return The stop time of the campaign.
	 */
	public Date getCampaignStop();


	/**
	 * Provides the key associated with this Campaigns object.
	 * @return The key
	 */
	public CampaignsKey getKey();
}
