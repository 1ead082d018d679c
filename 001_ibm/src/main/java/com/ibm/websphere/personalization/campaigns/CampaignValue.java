package com.ibm.websphere.personalization.campaigns;

import java.io.Serializable;
import java.util.Date;

/**
 * Simple value implementation of the {@link Campaigns} interface.
 */
public class CampaignValue implements Campaigns, Serializable {

	private String campaignName;
	private int priority;
	private int campaignSplit;	
    private Date campaignStart;
    private Date campaignStop;
    private String state;
    
	/**
	 * Built once from the name in each constructor. No setter changes the name, so the key and
	 * hash code stay fixed.
	 */
	private CampaignsKey key;

	/**
	 * Constructor setting all campaign attributes.
	 *
	 */
	public CampaignValue(String campaignName, int priority, int campaignSplit, Date campaignStart, Date campaignStop){
		// Split is a relative weight, not a percentage: among equal priorities, a split of 30 is
		// drawn twice as often as 15.
		this.campaignName = campaignName;
		this.priority = priority;
		this.campaignSplit = campaignSplit;
		this.campaignStart = campaignStart;
		this.campaignStop = campaignStop;
		key = new CampaignsKey(campaignName);
	}

    /**
     * Constructor setting only the campaign name.
     * @param campaignName
     */
    public CampaignValue(String campaignName){
        // Leaves priority and split at 0 and both dates null, so isValid returns false.
        this.campaignName = campaignName;
        key = new CampaignsKey(campaignName);
    }
	/**
	 * Get campaign name for this CampaignValue object.
	 * @return Campaign name.
	 */
	public String getCampaignName() {
		return campaignName;
	}

	/**
	 * @return the priority associated with the campaign.
	 */
	public int getPriority() {
		return priority;
	}

   /**
     * set priority
     */
    public void setPriority(int priority)
    {
        this.priority = priority;
    }
	/**
	 * @see com.ibm.websphere.personalization.campaigns.Campaigns#getCampaignSplit()
	 */
	public int getCampaignSplit() {
		return campaignSplit;
	}

   /**
     * set campaign split
     */
    public void setCampaignSplit(int campaignSplit)
    {
        this.campaignSplit = campaignSplit;
    }
	/**
	 * @see com.ibm.websphere.personalization.campaigns.Campaigns#getCampaignStart()
	 */
	public Date getCampaignStart() {
		return campaignStart;
	}

    /**
     * set campaign start
     */
    public void setCampaignStart(Date campaignStart)
    {
        this.campaignStart = campaignStart;
    }
	/**
	 * @see com.ibm.websphere.personalization.campaigns.Campaigns#getCampaignStop()
	 */
	public Date getCampaignStop() {
		return campaignStop;
	}

	/**
     * set campaign stop
     */
    public void setCampaignStop(Date campaignStop)
    {
        this.campaignStop = campaignStop;
    }
	/**
	 * A campaign is valid if it has a non-empty name and both a start and
	 * a stop time.
	 */
	public boolean isValid(){
		boolean valid;
		// Priority, split and state are not checked.
		valid = (campaignName != null &&
				campaignName.length() > 0 &&
				campaignStart != null &&
				campaignStop != null);
		return valid;
	}


	/**
	 * Returns the key for this Campaigns object.
	 * @return Key object
	 */
	public CampaignsKey getKey() {
		return key;
	}

   /**
	 * Two campaign values are equal if their keys are equal.
	 * @param obj The object to compare against.
	 */
	public boolean equals(Object obj) {
		boolean equals = false;
		// Only the key, and so only the name, decides equality. Priority, split, dates and state
		// are ignored.
		if (obj instanceof CampaignValue) {
            CampaignValue campaignValue = (CampaignValue) obj;
			equals = this.getKey().equals(campaignValue.getKey()); 
		}
		return equals;
	}

	public int hashCode() {
		// Matches the key's hash code because both come from the same name. A null name throws
		// NullPointerException here.
		return campaignName.hashCode();
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer("CampaignValue:  ");
		sb.append("campaignName=" + campaignName);
		sb.append(", priority=" + priority);
		sb.append(", split=" + campaignSplit);
		sb.append(", start=" + campaignStart);
		sb.append(", stop=" + campaignStop);
		sb.append(", state=" + state);
		return sb.toString();
	}

	/**
	 * @return The state of the campaign.
	 */
	public String getCampaignState() {
		return state;
	}

	/**
	 * @param campaignState The state of the campaign.
	 */
	public void setCampaignState(String campaignState) {
		this.state = campaignState;
	}
}
