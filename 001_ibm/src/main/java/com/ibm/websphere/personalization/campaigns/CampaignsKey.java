/*
 * Wraps a campaign name as a serializable key whose equality and hash come only from that name.
 */
package com.ibm.websphere.personalization.campaigns;

import java.io.Serializable;

/**  The Key for a Campaign is the campaign name */
public class CampaignsKey implements Serializable {
	private String campaignName;
	
	public CampaignsKey(String argCampaignName){
		campaignName = argCampaignName;
	}
	public boolean equals(Object o){
		boolean equals = false;
		if(o instanceof CampaignsKey){
			CampaignsKey otherKey = (CampaignsKey) o;
			// Both equals and hashCode dereference campaignName, so a key built from null throws
			// NullPointerException.
			equals = this.campaignName.equals(otherKey.campaignName);			
		}
		return equals;
	}
	public int hashCode(){
		return campaignName.hashCode();
	}
	
	public String toString(){
		return "CampaignsKey:  campaignName=" + campaignName;
	}
}
