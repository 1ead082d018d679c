/*
 * Serializable holder pairing a scope id with an array of Campaigns; the constructor and setters
 * store the given array reference directly, and the getters return that same reference.
 */
package com.ibm.websphere.personalization;

import com.ibm.websphere.personalization.campaigns.Campaigns;

import java.io.Serializable;

public class ScopedCampaignList implements Serializable {
	protected String scopeId;
	protected Campaigns[] campaigns;
	
	/**
	 * Leaves scopeId and campaigns null until the setters are called.
	 */
	public ScopedCampaignList() {
		super();
	}

	public ScopedCampaignList(String scopeId, Campaigns[] campaigns)
    {
        this.scopeId = scopeId;
        this.campaigns = campaigns;
    }
    
    public String getScopeId()
    {
        return scopeId;
    }
    public void setScopeId(String scopeId)
    {
        this.scopeId = scopeId;
    }
    public Campaigns[] getCampaigns()
    {
        return campaigns;
    }
    public void setCampaigns(Campaigns[] campaigns)
    {
        this.campaigns = campaigns;
    }
}
